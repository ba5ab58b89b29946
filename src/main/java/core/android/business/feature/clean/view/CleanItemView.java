/*
 * A row for one cleaning option that inflates a fixed layout into itself and binds its name,
 * memory text, icon, tick and spinner views. showLoading, showMem, showTick and showWaiting each
 * set the spinner, memory text and tick visibilities so exactly one of the three is shown. Every
 * mode that hides the spinner also clears its rotation, and only showLoading starts it.
 */
package core.android.business.feature.clean.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.StringRes;

public class CleanItemView extends FrameLayout {
    private int indicatorColor = Color.GRAY;
    private TextView nameView = null;
    private TextView memView = null;
    private ImageView iconView = null;
    private ImageView tickView = null;
    private ImageView loadingView = null;

    private final LinearInterpolator interpolator = new LinearInterpolator();

    public CleanItemView(Context context) {
        this(context, null);
    }

    public CleanItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CleanItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflation must come first, because bindViews looks the child views up among what this
        // call attached.
        inflateLayout(context);
        bindViews();
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.item_clean_option, this);
    }

    private void bindViews() {
        nameView = (TextView) findViewById(IdRes.itemName);
        memView = (TextView) findViewById(IdRes.memTextView);
        iconView = (ImageView) findViewById(IdRes.iconImageView);
        tickView = (ImageView) findViewById(IdRes.tickImageView);
        loadingView = (ImageView) findViewById(IdRes.loadingImageView);
    }

    private void startLoadingAnimation() {
        // One full turn about the spinner's own centre every 1000 ms, repeated without end; the
        // linear interpolator keeps the speed constant instead of easing at each turn.
        final RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
                0.5F);

        animation.setInterpolator(interpolator);
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);

        loadingView.startAnimation(animation);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        memView.setVisibility(View.GONE);
        tickView.setVisibility(View.GONE);

        startLoadingAnimation();
    }

    public void showMem(String mem) {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
        memView.setVisibility(View.VISIBLE);
        tickView.setVisibility(View.GONE);

        // Concatenation turns a null argument into the text "null" rather than failing.
        memView.setText("" + mem);
    }

    public void showTick() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
        memView.setVisibility(View.GONE);
        tickView.setVisibility(View.VISIBLE);
    }

    public void showWaiting() {
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
        memView.setVisibility(View.VISIBLE);
        tickView.setVisibility(View.GONE);
        memView.setText(StringRes.download_waiting);
        // Nothing resets this size, so memory text shown by a later showMem keeps size 12.
        memView.setTextSize(12);
    }

    public void setColor(int color) {
        indicatorColor = color;
        nameView.setTextColor(indicatorColor);
        // The spinner tint is this fixed constant rather than the argument; only the name text
        // follows the argument.
        loadingView.getDrawable().setColorFilter(0xFF00A1EC,
                PorterDuff.Mode.SRC_ATOP);
    }

    public void setIconRes(int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * A null name is shown as the text "null" because of the concatenation.
     */
    public void setItemName(String name) {
        nameView.setText("" + name);
    }
}
