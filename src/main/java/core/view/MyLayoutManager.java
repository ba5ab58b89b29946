/*
 * Linear layout manager that sizes the list to the full given width and to the height of its first
 * item, measured with the same specs.
 */
package core.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class MyLayoutManager extends LinearLayoutManager {

    public MyLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        View view = null;
        try {view = recycler.getViewForPosition(0);
        }catch(Exception e){}
        if(view!=null) {
            measureChild(view, widthSpec, heightSpec);
            setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), view.getMeasuredHeight());
        }else{
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }
}
