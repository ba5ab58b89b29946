/*
 * Base view group that sizes itself from the screen metrics and hands the measuring and layout of
 * its content to subclasses. The constructor reads the display size and density, then calls
 * updateSize. onMeasure runs measureContent only on the first pass or when the parent height
 * changes, and onLayout then calls updateSize and layoutContent.
 */
package core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * auto size view
 *
 */
public abstract class AutoSizeView extends ViewGroup {
  public int width = 0;
  public int height = 0;
  public float density = 1;
  public int measuredWidth = 0;
  public int measuredHeight = 0;
  protected boolean laidOut = false;
  private boolean forceMeasure = false;

  public AutoSizeView(Context context) {
    this(context, null);
  }

  public AutoSizeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    height = getResources().getDisplayMetrics().heightPixels;
    width = getResources().getDisplayMetrics().widthPixels;
    density = getResources().getDisplayMetrics().density;
    updateSize();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
    measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
    // A new parent height, such as after a rotation, marks the content for measuring again.
    if (parentHeight != measuredHeight) {
      laidOut = false;
    }
    measuredHeight = parentHeight;
    if (!laidOut || forceMeasure) {
      measureContent();
      laidOut = true;
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    if (changed || laidOut) {
      updateSize();
      layoutContent(changed, l, t, r, b);
    }
  }

  abstract public void updateSize();

  abstract public void layoutContent(boolean changed, int l, int t, int r, int b);

  abstract public void measureContent();

  public float getDensity() {
    return getResources().getDisplayMetrics().density;
  }

  public int dpToPx(float dp) {
    float scale = getContext().getResources().getDisplayMetrics().density;
    // Rounds to the nearest pixel: 1.3 dp at density 1.5 gives 1.95 + 0.5 = 2.45, which the cast
    // turns into 2.
    return (int) (dp * scale + 0.5f);
  }
}
