package core.mvp.view.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.vshare.market.R;

import core.mvp.base.AnalyticsHelper;

/**
 * A screen of one fragment in R.id.container; subclasses add it in initFragment.
 */
public class SinglePageFragmentActivity extends FragmentActivity {

    private final AnalyticsHelper analytics = new AnalyticsHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_layout);
        initFragment(savedInstanceState);
    }

    protected void initFragment(Bundle savedInstanceState) {
    }

    /**
     * The stat source of this screen; it is handed to AppConfig while the screen is in front.
     */
    public void setFullFrom(String fullFrom) {
        analytics.setSource(fullFrom);
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.start(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        analytics.stop(this);
    }
}
