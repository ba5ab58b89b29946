package core.view.titlebar;

import android.view.View;

/**
 * Clears the search text of a SearchTitleBar when its cancel icon is clicked.
 */
class CancelClickListener implements View.OnClickListener {
    private final SearchTitleBar titleBar;

    CancelClickListener(SearchTitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View v) {
        titleBar.searchEditText.setText("");
    }
}
