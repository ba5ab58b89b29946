/*
 * Stacks the children a subclass creates in one vertical column, each at full width, and forwards
 * bind, clear and tag calls to those that are BindableView. The children array is filled once in
 * the constructor, and only views in it get the forwarded calls.
 */
package core.viewV2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import core.mvp.viewhelper.BindableView;

import hugo.weaving.DebugLog;

/**
 * Bridge {@link ViewGroup} component of VSMarket with Views.
 */
public abstract class StackViewGroup extends ViewGroup implements BindableView {

    private View[] children;

    /**
     * Create an instance with the given {@link Context}.

     * @param context for the view's resources
     */
    @DebugLog
    public StackViewGroup(Context context) {
        super(context);
        // createChildren runs inside this constructor, before a subclass's own field initializers
        // and constructor body, so it cannot rely on subclass fields.
        children = createChildren(context);
        addChildViews();
    }

    /**
     * Instantiate views of children in this ViewGroup.
     *
     * @param context for the view's resources
     * @return array of {@link View} or null if failed to create child views
     */
    protected abstract View[] createChildren(Context context);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int viewHeight = 0;
        for (int i = 0; i<getChildCount(); i++) {
            View child =  getChildAt(i);
            // Each child is measured with this group's own specs, and the heights are summed:
            // children of 100 and 40 px give a height of 140.
            child.measure(widthMeasureSpec,heightMeasureSpec);
            viewHeight += child.getMeasuredHeight();
        }
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i=0; i<getChildCount(); i++){
            View child =  getChildAt(i);
            // Children span the group's full width in the group's own coordinates.
            child.layout(0,top,r-l,top+child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
    }

    @DebugLog
    private void addChildViews() {
        if (children != null) {
            View[] views;
            int count = (views = children).length;
            for(int index = 0; index < count; ++index) {
                View aChildren = views[index];
                this.addView(aChildren);
            }
        }

    }

    @DebugLog
    @Override
    public void bindData(Object data) {
        // A null children array makes this and the other forwarding methods do nothing; children
        // that are not BindableView are skipped.
        if (children != null) {
            View[] children = this.children;
            int len = children.length;

            for(int i = 0; i < len; ++i) {
                View v = children[i];
                if(v instanceof BindableView) {
                    BindableView bindableView = (BindableView)v;
                    bindableView.bindData(data);
                }
            }
        }
    }

    @Override
    public void clear() {
        if (children != null) {
            View[] children = this.children;
            int len = children.length;

            for (int i = 0; i < len; ++i) {
                View v = children[i];
                if (v instanceof BindableView) {
                    BindableView bindableView = (BindableView) v;
                    bindableView.clear();
                }
            }
        }
    }

    @Override
    public void setTags(Object tags) {
        if (children != null) {
            View[] children = this.children;
            int len = children.length;

            for (int i = 0; i < len; ++i) {
                View v = children[i];
                if (v instanceof BindableView) {
                    BindableView bindableView = (BindableView) v;
                    bindableView.setTags(tags);
                }
            }
        }
    }
}
