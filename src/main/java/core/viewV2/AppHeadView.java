/*
 * Shows an app header (icon, name, size, rating and a circular download button) from a
 * VSCommonItem. The item is also kept as a tag on both the header and its download button, so
 * click handling can read it back.
 */
package core.viewV2;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;
import core.view.VSImageView;
import core.view.VSRatingBar;
import core.view.downloadbtn.CircleDownloadBtn;

/**
 * 对应的layout为app_head_item
 */
public class AppHeadView extends FrameLayout implements BindableView {


    private VSImageView iconView;
    private TextView nameView;
    private TextView sizeView;
    private VSRatingBar ratingBar;
    public CircleDownloadBtn downloadButton;

    public AppHeadView(Context context) {
        super(context);
        initView(context);
    }

    public AppHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The same listener handles clicks on the header and on the download button; setTags stores
     * the same item on both, so either click source yields it through getTag(R.id.tag_info).
     */
    public static AppHeadView create(Context ctx, View.OnClickListener listener) {
        AppHeadView headView = new AppHeadView(ctx);
        headView.setOnClickListener(listener);
        headView.downloadButton.setOnClickListener(listener);
        return headView;
    }

    private void initView(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.app_head_item, this);
        iconView = (VSImageView) findViewById(R.id.head_icon);
        nameView = (TextView) findViewById(R.id.head_appName);
        sizeView = (TextView) findViewById(R.id.head_size);
        ratingBar = (VSRatingBar) findViewById(R.id.head_ratingBar);
        downloadButton = (CircleDownloadBtn) findViewById(R.id.head_download_btn);
    }

    @Override
    public void bind(Object data) {
        VSCommonItem comitem = (VSCommonItem) data;
        // A null item leaves every view untouched. Empty icon, title or size strings also skip
        // their view, so a reused view keeps its earlier value for that field.
        if (comitem != null) {
            if (!TextUtils.isEmpty(comitem.icon)) {
                iconView.setImageUrl(comitem.icon);
            }
            if (!TextUtils.isEmpty(comitem.title)) {
                nameView.setText(comitem.title);
            }
            if (!TextUtils.isEmpty(comitem.size)) {
                sizeView.setText(comitem.size);
            }
            // Rating and download state are applied whenever the item is non-null, with no
            // emptiness check.
            ratingBar.setRating(comitem.rating);
            downloadButton.updateState(comitem.downloadState);
        }
    }

    @Override
    public void reset() {
        // Clears the item tag that setTags put on both views; the displayed text and images stay
        // as they are.
        setTag(R.id.tag_info, null);
        downloadButton.setTag(R.id.tag_info, null);
    }

    @Override
    public void setTags(Object tag) {
        VSCommonItem vsCommonItem = (VSCommonItem) tag;
        setTag(R.id.tag_info, vsCommonItem);
        downloadButton.setTag(R.id.tag_info, vsCommonItem);
    }
}
