/*
 * Stacks a section title above a grid of items. The title's more control and the grid share one
 * click listener, and the grid also receives an item listener.
 */
package core.viewV2;

import android.content.Context;
import android.view.View;

import core.mvp.base.ItemAdapter;

public class BestSelectGridLayout extends StackViewGroup {

    private BestSelectAppsTitle titleView;
    private BestSelectGridItemView gridView;

    public BestSelectGridLayout(Context context, View.OnClickListener onClickListener, ItemAdapter.ItemListener itemListener) {
        // Relies on createChildren having filled titleView and gridView before super returns, so
        // these fields must keep no initializers.
        super(context);
        titleView.more.setOnClickListener(onClickListener);
        gridView.setOnClickListener(onClickListener);
        // The same click listener is attached to the grid view itself and also passed to
        // setListeners together with the per-item listener.
        gridView.setListeners(onClickListener, itemListener);
    }

    @Override
    protected View[] createChildren(Context context) {
        titleView = new BestSelectAppsTitle(context);
        gridView = BestSelectGridItemView.create(context);

        return new View[]{
                titleView,
                gridView,
        };
    }

    public static BestSelectGridLayout create(Context context, View.OnClickListener onClickListener, ItemAdapter.ItemListener itemListener) {
        return new BestSelectGridLayout(context, onClickListener, itemListener);
    }

}
