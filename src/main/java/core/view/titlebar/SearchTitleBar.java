/*
 * Horizontal search bar with a back view, an input field, a cancel icon and a download button. The
 * layout is inflated straight into this view and the child views are looked up. Only after that
 * are the cancel click listener and the text watcher attached, both given this bar. The getters
 * hand the back button, download button and input field to the host so it can wire its own
 * behaviour.
 */
package core.view.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vshare.market.R;

/**
 * 搜索标题栏
 */
public class SearchTitleBar extends LinearLayout {

    /**
     * 返回图标
     */
    private View backView;

    /**
     * 搜索框
     */
    EditText searchEditText;

    /**
     * 取消图标
     */
    ImageView cancelIcon;

    /**
     * 下载管理按钮
     */
    private DownloadButtonWithBadgeView downloadButton;

    public SearchTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchTitleBar(Context context) {
        super(context);
        initView(context);
    }

    private void bindListeners() {
        // Needs bindViews to have run first, since both listeners go onto views it looks up.
        cancelIcon.setOnClickListener(new CancelClickListener(this));
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
    }

    private void initView(Context context) {
        // attachToRoot is true, so the returned view is this bar itself and lookups search its
        // newly added children.
        View view = LayoutInflater.from(context).inflate(R.layout.search_title_bar, this, true);
        bindViews(view);
        bindListeners();
        // Orientation is set in code so the inflated children line up left to right.
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.theme));
    }

    private void bindViews(View view) {
        backView = view.findViewById(R.id.backButton);
        cancelIcon = (ImageView) view.findViewById(R.id.cancelIcon);
        searchEditText = (EditText) view.findViewById(R.id.searchEditText);
        downloadButton = (DownloadButtonWithBadgeView) view.findViewById(R.id.downloadButton);
    }

    public View getBackButton() {
        return backView;
    }

    public DownloadButtonWithBadgeView getDownloadButtonWithBadgeView() {
        return downloadButton;
    }

    public EditText getSearchText() {
        return searchEditText;
    }
}
