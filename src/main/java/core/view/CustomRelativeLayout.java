/*
 * Relative layout that clips itself and its children to a rounded rectangle whose corner radius
 * comes from a dimension resource. The clip path is rebuilt from the measured size on each layout
 * pass and applied in draw before the superclass draws.
 */
package core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.vshare.market.R;

public class CustomRelativeLayout extends RelativeLayout {

    private Path clipPath;
    private RectF bounds;
    private int radius = 8;

    public CustomRelativeLayout(Context context) {
        this(context, null);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = context.getResources().getDimensionPixelSize(R.dimen.margin_6dp);
        // 硬件加速禁用
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        initPath();
    }

    private void initPath() {
        // Lets the framework call the overridden draw, where the clip is applied.
        setWillNotDraw(false);
        clipPath = new Path();
        bounds = new RectF();

    }

    private void updatePath() {
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The rect starts at 0,0 because the canvas is in the view's own coordinates.
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        updatePath();
    }

    @Override
    public void draw(Canvas canvas) {
        // A zero radius skips clipping entirely.
        if (radius > 0) {
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
    }
}
