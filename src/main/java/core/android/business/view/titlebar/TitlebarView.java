/*
 * Base title bar. It inflates a layout holding a back icon, a right icon, an update marker, a
 * download button and an empty middle container, then sets click listeners on the back and right
 * icons that receive this bar. Subclasses fill the middle through setMidContainerView and swap
 * icons through setLeftImg and setRightImg. Callers can hide the download button or the right icon
 * and toggle the update marker.
 */
package core.android.business.view.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import core.android.business.ColorRes;
import core.android.business.IdRes;
import core.android.business.LayoutRes;

public class TitlebarView extends FrameLayout {

    public ImageView rightIcon;
    /**
     * Empty slot between the icons; content enters it only through setMidContainerView.
     */
    protected FrameLayout midContainer;
    public ImageView backIcon;
    public TextView updateNumView;
    public DownloadButtonWithBadgeView downloadButton;

    public TitlebarView(Context context) {
        super(context);
        initView(context);
    }

    public TitlebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.titlebar_base_view, this);
        backIcon = (ImageView) findViewById(IdRes.appgame_detail_back);
        updateNumView = (TextView) findViewById(IdRes.titlebar_update_num);
        rightIcon = (ImageView) findViewById(IdRes.titlebar_right_img);
        midContainer = (FrameLayout) findViewById(IdRes.titlebar_mid_container);
        downloadButton = (DownloadButtonWithBadgeView) findViewById(IdRes.downloadButton);
        rightIcon.setOnClickListener(new RightClickListener(this));
        backIcon.setOnClickListener(new LeftClickListener(this));
        setBackgroundColor(getResources().getColor(ColorRes.theme));
    }

    /**
     * GONE removes the button from layout so its space is freed, unlike INVISIBLE.
     */
    public void hideDownloadButton() {
        downloadButton.setVisibility(GONE);
    }

    public void hideRightIcon() {
        rightIcon.setVisibility(GONE);
    }

    protected void setLeftImg(int resId) {
        backIcon.setImageResource(resId);
    }

    /**
     * The added view fills the container. Calling this again stacks another child on top rather
     * than replacing the first.
     */
    protected void setMidContainerView(View view) {
        midContainer.addView(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    protected void setRightImg(int resId) {
        rightIcon.setImageResource(resId);
    }

    /**
     * Any nonzero value, negatives included, shows the marker; only 0 hides it, and the marker
     * keeps its space.
     */
    public void setTitlebarUpdateIsShow(int update) {
        if (update != 0) {
            updateNumView.setVisibility(View.VISIBLE);
        }
        else {
            updateNumView.setVisibility(View.INVISIBLE);
        }
    }
}
