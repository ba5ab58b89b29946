package core.mvp.view.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.vshare.market.R;

import core.mvp.base.AnalyticsHelper;
import core.mvp.base.BasePresenter;

/**
 * A screen of one list fragment loaded over HTTP: the activity creates the presenter (which starts
 * loading at once) and the fragment, which borrows the presenter through
 * ActivityPresenterProvider and attaches to it when its views exist.
 */
public abstract class SingleHttpFragmentActivity extends FragmentActivity implements ActivityPresenterProvider {

    private final AnalyticsHelper analytics = new AnalyticsHelper();

    private BasePresenter<?> presenter;

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContentView();
        setupLayout();

        presenter = createPresenter();
        presenter.onCreate(this);

        fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = createFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    protected void initContentView() {
        setContentView(R.layout.common_fragment_layout);
    }

    protected void setupLayout() {
    }

    protected abstract <T extends BasePresenter<?>> T createPresenter();

    protected abstract Fragment createFragment();

    @Override
    public Object getPresenter(int id) {
        return presenter;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * The stat source of this screen; it is handed to AppConfig while the screen is in front.
     */
    public void setFullFrom(String fullFrom) {
        analytics.setSource(fullFrom);
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        analytics.start(this);
        presenter.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.pause();
        analytics.stop(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.stop();
    }
}
