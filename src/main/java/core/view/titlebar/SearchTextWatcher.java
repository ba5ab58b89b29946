package core.view.titlebar;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Shows a SearchTitleBar's cancel icon while the search text is not empty.
 */
class SearchTextWatcher implements TextWatcher {
    private final SearchTitleBar titleBar;

    SearchTextWatcher(SearchTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        titleBar.cancelIcon.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }
}
