package core.mvp.view.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's plain (fragment-less) screens: onCreate sets the layout (setupLayout), then
 * finds its views (initViews).
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
        initViews(savedInstanceState);
    }

    protected void setupLayout() {
    }

    protected void initViews(Bundle savedInstanceState) {
    }
}
