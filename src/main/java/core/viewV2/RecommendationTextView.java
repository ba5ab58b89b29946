/*
 * Extends TextView to draw a small drawable centred on its top-right corner while the view is
 * selected; callers can swap the drawable, resize it and shift its position.
 */
package core.viewV2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vshare.market.R;

/**
 * 可以自定义图标的Button
 */
public class RecommendationTextView extends TextView {

    private Drawable praiseDrawable;
    private float drawableOffsetX = 0;
    private float drawableOffsetY = 0;

    public RecommendationTextView(Context context) {
        super(context);
        initDrawable();
    }

    public RecommendationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawable();
    }

    public RecommendationTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawable();
    }

    public RecommendationTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDrawable();
    }

    private void initDrawable() {
        // The default badge bounds are 20 by 20 pixels.
        praiseDrawable = ContextCompat.getDrawable(getContext(), R.drawable.update_num_background);
        praiseDrawable.setBounds(0, 0, 20, 20);
    }

    /**
     * The new drawable is drawn with its own bounds, which are not reset here.
     */
    public void setPraiseDrawable(Drawable praiseDrawable) {
        this.praiseDrawable = praiseDrawable;
        invalidate();
        requestLayout();
    }

    /**
     * x moves the badge left from the corner and y moves it down.
     */
    public void setDrawableLayout(float x, float y) {
        this.drawableOffsetX = x;
        this.drawableOffsetY = y;
        invalidate();
        requestLayout();
    }

    public void setRedPointBound(int width, int height) {
        praiseDrawable.setBounds(0, 0, width, height);
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // Translates so the badge centre lands on the corner of the visible area, scroll
            // included: a 200px-wide view with a 20px badge and no offsets draws it at x 190, y
            // -10.
            canvas.save();

            //右上角
            canvas.translate(getWidth() + getScrollX()
                    - praiseDrawable.getBounds().width() / 2
                    - drawableOffsetX, getScrollY() - praiseDrawable.getBounds().height() / 2 + drawableOffsetY);

            praiseDrawable.draw(canvas);

            canvas.restore();
        }
    }

}
