/*
 * Stacks a section title above an app list and sends one click listener to both the title's more
 * control and the list view.
 */
package core.viewV2;

import android.content.Context;
import android.view.View;

import hugo.weaving.DebugLog;

public class BestSelectListLayout extends StackViewGroup {
    private BestSelectAppsTitle titleView;
    private AppListView listView;

    @DebugLog
    public BestSelectListLayout(Context context, View.OnClickListener onClickListener) {
        // titleView and listView must be assigned by createChildren before super returns. A field
        // initializer would run after super() and set them back to null.
        super(context);
        titleView.more.setOnClickListener(onClickListener);
        listView.setOnClickListener(onClickListener);
    }

    public static BestSelectListLayout create(Context context, View.OnClickListener onClickListener) {
        return new BestSelectListLayout(context, onClickListener);
    }


    @Override
    protected View[] createChildren(Context context) {
        titleView = new BestSelectAppsTitle(context);
        listView = new AppListView(context);

        return new View[]{
                titleView,
                listView,
        };
    }

}
