package core.android.business.view.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import core.android.business.ColorRes;
import core.android.business.IdRes;
import core.android.business.LayoutRes;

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

    /**
     * Cancel clicks and text changes are handled by separate listener objects that are given this
     * bar.
     */
    private void bindListeners() {
        cancelIcon.setOnClickListener(new CancelClickListener(this));
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
    }

    private void initView(Context context) {
        // With attachToRoot true the returned view is this bar, so bindViews searches its own
        // children.
        View view = LayoutInflater.from(context).inflate(LayoutRes.search_title_bar, this, true);
        // Views must be looked up before bindListeners, which dereferences cancelIcon and
        // searchEditText.
        bindViews(view);
        bindListeners();
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(getResources().getColor(ColorRes.theme));
    }

    private void bindViews(View view) {
        backView = view.findViewById(IdRes.backButton);
        cancelIcon = (ImageView) view.findViewById(IdRes.cancelIcon);
        searchEditText = (EditText) view.findViewById(IdRes.searchEditText);
        downloadButton = (DownloadButtonWithBadgeView) view.findViewById(IdRes.downloadButton);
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
