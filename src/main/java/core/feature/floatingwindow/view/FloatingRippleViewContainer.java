/*
 * Shows a ripple frame animation in its own phone-type window, centred horizontally near the
 * bottom of the screen. Once the base constructor has added the empty window, setup inflates
 * floating_planet_layout into it, moves the window into place and starts the animation set as the
 * ripple view's background. Detaching from the window stops the animation. The window size comes
 * from two dimension resources.
 */
package core.feature.floatingwindow.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.vshare.market.R;

public class FloatingRippleViewContainer extends AbstractFloatingViewContainer {

    private AnimationDrawable rippleAnimation = null;

    private View rippleView = null;

    public FloatingRippleViewContainer(final Context context) {
        this(context, null);
    }

    public FloatingRippleViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingRippleViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setup();
    }

    private void setup() {

        // The ripple view must be found before startRipple uses it; updatePosition relies on the
        // width and height the base constructor already put in layoutParams.
        findRippleView();

        updatePosition();

        startRipple();

    }

    private void startRipple() {

		rippleView.setBackgroundResource(R.anim.floating_ripple_frame_anim);
        // The background set from the frame-animation resource is the AnimationDrawable that gets
        // started.
        rippleAnimation = (AnimationDrawable) rippleView.getBackground();

        if (rippleAnimation != null) {
            rippleAnimation.start();
        }
    }

    private void findRippleView() {

        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.floating_planet_layout, this);

        rippleView = contentView.findViewById(R.id.rippleView);
    }

    private void updatePosition() {

        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final int containerWidth = displayMetrics.widthPixels;
        final int containerHeight = displayMetrics.heightPixels;

        // Subtraction binds tighter than >>, so x is (screenWidth - windowWidth) / 2: a 1080-pixel
        // screen and a 200-pixel window give 440. y leaves floating_ripple_margin_bottom pixels
        // below the window.
        layoutParams.x = containerWidth - layoutParams.width >> 1;
        layoutParams.y = containerHeight - layoutParams.height
                - getResources().getDimensionPixelSize(R.dimen.floating_ripple_margin_bottom);

        // The window already exists, so the new position is applied with updateViewLayout.
        windowManager.updateViewLayout(this, layoutParams);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (rippleAnimation != null) {
            rippleAnimation.stop();
        }
    }

    /**
     * Called from the base constructor before this class's constructor body runs, so it reads only
     * resources.
     */
    @Override
    public int[] getSize() {

        return new int[] {
                getResources().getDimensionPixelSize(R.dimen.floating_planet_container_width),
                getResources().getDimensionPixelSize(R.dimen.floating_planet_container_height) };
    }

    @Override
    public int getWindowType() {

        // This is the window type the base class uses when it adds the window.
        return WindowManager.LayoutParams.TYPE_PHONE;
    }

}
