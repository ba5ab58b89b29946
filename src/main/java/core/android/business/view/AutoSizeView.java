package core.android.business.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Base ViewGroup that recomputes child sizes when the measured height changes, and relays layout
 * to subclasses through layoutContent.
 */
public abstract class AutoSizeView extends ViewGroup {

    protected boolean initialized = false;
    private boolean forceMeasure = false;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public float density = 1;

    public int measuredWidth = 0;
    public int measuredHeight = 0;

    public AutoSizeView(Context context) {
        this(context, null);
    }

    public AutoSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.screenHeight = getResources().getDisplayMetrics().heightPixels;
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        this.density = getResources().getDisplayMetrics().density;

        // Called from the constructor, so subclass fields that are initialised in their own
        // declarations are not yet set when this runs.
        refreshDimensions();
    }

    public int dpToPx(float dp)
    {
        Resources r = getContext().getResources();
        // Adding 0.5 rounds to the nearest pixel; for example 10dp at density 1.5 gives 15.5,
        // which truncates to 15.
        int px = (int) (dp * r.getDisplayMetrics().density + 0.5f);
        return px;
    }

    public abstract void computeSize();

    public float getDensity() {
        Resources resources = getResources();
        return resources.getDisplayMetrics().density;
    }

    public abstract void layoutContent(boolean isChanged, int left, int top, int right, int bottom);

    public abstract void refreshDimensions();

    @Override
    protected void onLayout(boolean isChanged, int left, int top, int right, int bottom) {
        // Skips layout when nothing changed and computeSize has not run yet.
        if (isChanged || initialized) {
            refreshDimensions();
            layoutContent(isChanged, left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        measuredWidth = width;

        // A new height invalidates the last computeSize result. A width change alone does not, so
        // computeSize runs again only on height changes, or when forceMeasure is set.
        if (height != measuredHeight) {
            initialized = false;
        }
        measuredHeight = height;

        if (!initialized || forceMeasure) {
            computeSize();
            initialized = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
