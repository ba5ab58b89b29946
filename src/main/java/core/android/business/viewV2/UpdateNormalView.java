/*
 * Shows one app update entry: icon, name, count and size, the version change, a what's-new
 * heading, an expandable description and a circular download button. initView inflates the layout
 * and starts the entry collapsed. bindData fills the views from a VSCommonItem and passes the
 * item's download state to the button. collapse and expand switch the description between one
 * ellipsized line and up to 100 lines and flip the arrow, with expanded recording the current
 * state. create wires a single click listener to both the whole view and the download button.
 */
package core.android.business.viewV2;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import core.android.business.DrawableRes;
import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.StringRes;
import core.android.business.data.base.VSCommonItem;
import core.android.business.mvp.viewhelper.ViewHelper;
import core.android.business.view.VSImageView;
import core.android.business.view.downloadbtn.CircleDownloadBtn;

import java.util.Locale;

public class UpdateNormalView extends FrameLayout implements ViewHelper{
    private VSImageView iconView;
    private TextView appNameView;
    private TextView appSizeView;
    private TextView versionView;
    private TextView whatsNewView;
    private TextView explainView;
    private ImageView arrowIcon;
    private RelativeLayout infoLayout;
    private CircleDownloadBtn downloadBtn;
    /**
     * Package-visible state and listener. The listener is built with this view and attached to
     * infoLayout on every bindData.
     */
    boolean expanded = false;
    View.OnClickListener clickListener = new ShowOrHideInfoListener(this);

    public UpdateNormalView(Context context) {
        super(context);

        initView(context);
    }

    public UpdateNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * One listener receives taps on both the row and the download button, so inside onClick it can
     * tell them apart only by the View argument.
     */
    public static UpdateNormalView create(final Context context, final View.OnClickListener clickListener) {
        UpdateNormalView updateNormalView = new UpdateNormalView(context);
        updateNormalView.setOnClickListener(clickListener);
        updateNormalView.downloadBtn.setOnClickListener(clickListener);
        return updateNormalView;
    }

    /**
     * The description shows one line ending in an ellipsis; valueOf("END") resolves to
     * TruncateAt.END.
     */
    final void collapse() {
        arrowIcon.setImageResource(DrawableRes.ic_arrow_down);
        explainView.setMaxLines(1);
        explainView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        this.expanded = false;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.layout_update_fragment_v5, this);
        iconView = (VSImageView) findViewById(IdRes.update_icon);
        appNameView = (TextView) findViewById(IdRes.update_app_name);
        appSizeView = (TextView) findViewById(IdRes.update_app_size);
        versionView = (TextView) findViewById(IdRes.update_app_version_name);
        // Long version strings are cut at the start, which keeps the end of the text, the newer
        // version, visible.
        versionView.setEllipsize(TextUtils.TruncateAt.valueOf("START"));
        infoLayout = (RelativeLayout) findViewById(IdRes.show_or_hide_info);
        arrowIcon = (ImageView) findViewById(IdRes.show_or_hide_info_icon);
        whatsNewView = (TextView) findViewById(IdRes.update_what_new);
        explainView = (TextView) findViewById(IdRes.update_what_new_explain);
        downloadBtn = (CircleDownloadBtn) findViewById(IdRes.download_item_id);
        // Each new view starts collapsed, so expanded begins false and the arrow points down.
        collapse();
        // -1 is MATCH_PARENT for both width and height, and the view is centred in its parent.
        setLayoutParams(new LayoutParams(-1, -1, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));

        // Square icon at 13.8% of the screen width; the layout params are left unchanged when this
        // truncates to 0.
        int size = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.138);
        if (size > 0) {
            iconView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        }
    }

    final void expand() {
        arrowIcon.setImageResource(DrawableRes.ic_arrow_up);
        // The limit is 100 lines rather than unlimited, so longer text is still cut. The ellipsize
        // setting from collapse stays in place.
        explainView.setMaxLines(100);
        this.expanded = true;
    }

    @Override
    public void bindData(Object object) {
        VSCommonItem updateItem = (VSCommonItem) object;
        // Casting null succeeds, so a null item reaches this check and leaves the views unchanged.
        // An object of any other type throws ClassCastException at the cast.
        if (updateItem == null) {
            return;
        }

        VSCommonItem vsCommonItem = updateItem;
        iconView.loadUrl(vsCommonItem.icon);

        appNameView.setText(vsCommonItem.title);
        // Joins total_count and size with a bar; a null field is printed as the text null.
        appSizeView.setText(vsCommonItem.total_count + " | " + vsCommonItem.size);
        String append;
        if (vsCommonItem.version_name == null) {
            versionView.setText("");
        } else {
            String vName;
            // An upgrade string such as 1.0->2.0 becomes V1.0 -> V2.0: the arrow is replaced by "
            // -> V" and a leading V is added.
            if (vsCommonItem.version_name.contains("->")) {
                vName = vsCommonItem.version_name.replace("->", " -> V");
                versionView.setText("V" + vName);
            } else {
                versionView.setText("V" + vsCommonItem.version_name);
            }
        }

        append = "";
        // Only the text before the first space is kept. It is lower-cased, any "null" text is
        // removed, and a trailing space is added before the what's-new heading. A value that
        // starts with a space yields an empty token, so only the space is prefixed.
        if (vsCommonItem.create_time != null) {
            String[] split = vsCommonItem.create_time.split(" ");
            if (split != null && split[0] != null) {
                append = split[0].toLowerCase(Locale.ENGLISH).replace("null", "") + ' ';
            }
        }
        whatsNewView.setText(append + getResources().getString(StringRes.whats_new));
        // A null or blank description is replaced by the update_none string, and the replacement
        // is written back into the item itself.
        if (vsCommonItem.description == null || vsCommonItem.description.trim().equals("")) {
            vsCommonItem.description = getResources().getString(StringRes.update_none);
        }
        // The description is parsed as HTML, so its tags are rendered rather than shown as text.
        explainView.setText(Html.fromHtml(vsCommonItem.description));

        // Stores the bound item on the button under tag_info, then sets the button's look from the
        // item's download state.
        downloadBtn.setTag(IdRes.tag_info, updateItem);
        downloadBtn.applyState(updateItem.downloadState);
        infoLayout.setOnClickListener(clickListener);
    }

    @Override
    public void setTags(Object object) {

    }

    @Override
    public void release() {

    }
}
