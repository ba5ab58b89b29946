/*
 * Shows one row of an app update list inflated from layout_update_fragment_v5: icon, name, count
 * and size, version, a dated what's-new header, release notes that can be expanded, and a download
 * button. bind fills the row from a VSCommonItem and tags the download button with it. Tapping the
 * info toggle area switches the notes between one ellipsized line and up to 100 lines. The
 * expanded flag belongs to the view, not the item, and bind does not reset it, so a rebound row
 * keeps its previous state.
 */
package core.viewV2;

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

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.viewhelper.BindableView;
import core.view.VSImageView;
import core.view.downloadbtn.CircleDownloadBtn;

import java.util.Locale;

public class UpdateNormalView extends FrameLayout implements BindableView {

    private VSImageView iconView;

    private TextView nameView;
    private TextView sizeView;

    private TextView versionView;

    private RelativeLayout infoToggleLayout;
    private ImageView toggleIconView;

    private TextView whatsNewView;
    private TextView explainView;

    private CircleDownloadBtn downloadButton;

    /**
     * True while the notes show up to 100 lines; only collapse and expand change it.
     */
    private boolean expanded = false;

    public UpdateNormalView(Context context) {
        super(context);
        initViews(context);
    }

    public UpdateNormalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * The same listener handles taps on both the whole row and the download button.
     */
    public static UpdateNormalView create(Context context, View.OnClickListener listener) {
        UpdateNormalView item = new UpdateNormalView(context);
        item.setOnClickListener(listener);
        item.downloadButton.setOnClickListener(listener);
        return item;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_update_fragment_v5, this);
        iconView = (VSImageView) findViewById(R.id.update_icon);
        nameView = (TextView) findViewById(R.id.update_app_name);
        sizeView = (TextView) findViewById(R.id.update_app_size);
        versionView = (TextView) findViewById(R.id.update_app_version_name);
        // Ellipsizing at the start keeps the end of a long version string visible.
        versionView.setEllipsize(TextUtils.TruncateAt.valueOf("START"));
        infoToggleLayout = (RelativeLayout) findViewById(R.id.show_or_hide_info);
        toggleIconView = (ImageView) findViewById(R.id.show_or_hide_info_icon);
        whatsNewView = (TextView) findViewById(R.id.update_what_new);
        explainView = (TextView) findViewById(R.id.update_what_new_explain);
        downloadButton = (CircleDownloadBtn) findViewById(R.id.download_item_id);
        // Starting collapsed makes the arrow icon and the one-line notes agree with expanded being
        // false.
        collapse();
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        //设置icon大小
        int iconWidth = (int) (getContext().getResources().getDisplayMetrics().widthPixels *0.138);
        // Only a positive width replaces the icon's size from the layout, and the icon stays
        // square.
        if (iconWidth > 0) {
            iconView.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconWidth));
        }
    }

    @Override
    public void bind(Object o) {
        VSCommonItem item = (VSCommonItem) o;
        if (item != null) {
            iconView.setImageUrl(item.icon);
            nameView.setText(item.title);
            sizeView.setText(item.total_count + " | " + item.size);

            if (item.version_name == null) {
                versionView.setText("");
            } else {
                // An arrow marks an old-to-new pair: "1.0->2.0" becomes "V1.0 -> V2.0", while
                // "2.0" becomes "V2.0".
                if (item.version_name.contains("->")) {
                    String versionName = item.version_name.replace("->", " -> V");
                    versionView.setText("V" + versionName);
                } else {
                    versionView.setText("V" + item.version_name);
                }
            }

            String createTime = "";
            if (item.create_time != null) {
                // Only the part before the first space is shown, lower-cased with any "null" text
                // removed and followed by a space before the what's-new string.
                String[] createTimes = item.create_time.split(" ");
                if (createTimes != null && createTimes[0] != null) {
                    createTime = createTimes[0].toLowerCase(Locale.ENGLISH).replace("null", "") + " ";
                }
            }

            whatsNewView.setText(createTime + getResources().getString(R.string.whats_new));

            // A missing or blank description is replaced on the item itself, then shown as HTML.
            if (item.description == null || item.description.trim().equals("")) {
                item.description = getResources().getString(R.string.update_none);
            }
            explainView.setText(Html.fromHtml(item.description));
            downloadButton.setTag(R.id.tag_info, item);
            downloadButton.updateState(item.downloadState);
            // The same listener instance is set again on every bind.
            infoToggleLayout.setOnClickListener(toggleListener);
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void setTags(Object obj) {
    }

    /**
     * Created in a field initializer, so it exists before initViews runs and bind can use it.
     */
    View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (expanded) {
                collapse();
            } else {
                expand();
            }
        }
    };

    private void collapse() {
        toggleIconView.setImageResource(R.drawable.ic_arrow_down);
        explainView.setMaxLines(1);
        explainView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        expanded = false;
    }

    private void expand() {
        toggleIconView.setImageResource(R.drawable.ic_arrow_up);
        // The END ellipsize set by collapse stays, so text beyond 100 lines still ends in an
        // ellipsis.
        explainView.setMaxLines(100);
        expanded = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
