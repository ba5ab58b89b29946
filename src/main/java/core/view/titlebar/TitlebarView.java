/*
 * The base title bar: it inflates a layout with back, right, update-count and download views and
 * an empty middle container. It sets the theme background. Subclasses choose the icons and fill
 * the middle through the protected setters. initViews runs inside each constructor, so every field
 * is filled before any subclass code.
 */
package core.view.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vshare.market.R;

import core.mvp.viewhelper.ActivityDispatcher;

public class TitlebarView extends FrameLayout {

    public DownloadButtonWithBadgeView downloadButton;
    protected FrameLayout midContainer;
    public ImageView backButton;
    public TextView updateNumText;
    public ImageView rightImage;

    public TitlebarView(Context context) {
        super(context);
        initViews(context);
    }

    public TitlebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.titlebar_base_view, this);
        backButton = (ImageView) findViewById(R.id.appgame_detail_back);
        updateNumText = (TextView) findViewById(R.id.titlebar_update_num);
        rightImage = (ImageView) findViewById(R.id.titlebar_right_img);
        midContainer = (FrameLayout) findViewById(R.id.titlebar_mid_container);
        downloadButton = (DownloadButtonWithBadgeView) findViewById(R.id.downloadButton);
        // A right-image tap dispatches action 201 with this view's context and no extra arguments.
        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分发右侧按钮的点击动作
                ActivityDispatcher.dispatchAction(201, getContext(),
                        null, null);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        setBackgroundColor(getResources().getColor(R.color.theme));
    }

    /**
     * 在中间容器中设置视图
     * 
     * @param view
     */
    protected void setMidContainerView(View view) {
        // The view is added filling the middle container on both axes.
        midContainer.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 设置左侧按钮的图片
     * 
     * @param resId 图片资源id
     */
    protected void setLeftImg(int resId) {
        backButton.setImageResource(resId);
    }

    /**
     * 设置右侧按钮图片
     * 
     * @param resId 图片资源id
     */
    protected void setRightImg(int resId) {
        rightImage.setImageResource(resId);
    }

    public void hideDownloadButton() {
        downloadButton.setVisibility(GONE);
    }

    public void hideRightImage() {
        rightImage.setVisibility(GONE);
    }

    /**
     * Any non-zero num shows the update marker and zero hides it, keeping its space. The number
     * itself is never written into the text.
     */
    public void setTitlebarUpdateIsShow(int num) {
        if (num != 0) {
            updateNumText.setVisibility(View.VISIBLE);
        } else {
            updateNumText.setVisibility(View.INVISIBLE);
        }
    }

}
