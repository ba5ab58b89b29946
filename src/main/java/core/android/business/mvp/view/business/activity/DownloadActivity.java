/*
 * Hosts the download list: DownloadFragment sits in the container, and a DownloadPresenterImpl
 * created and attached in onCreate is handed out through getPresenter. The presenter follows the
 * activity's pause, resume and destroy. Every intent, whether it comes at creation or through
 * onNewIntent, becomes an item with the data URI as its download URL and is passed with its action
 * to ItemActionHelper.
 */
package core.android.business.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import core.android.business.IdRes;
import core.android.business.base.presenter.BasePresenter;
import core.android.business.data.base.VSCommonItem;
import core.android.business.feature.stats.ActionTracker;
import core.android.business.feature.stats.Statistics;
import core.android.business.mvp.presenter.DownloadPresenter;
import core.android.business.mvp.view.base.PresenterProvider;
import core.android.business.mvp.view.base.SinglePageFragmentActivity;
import core.android.business.mvp.viewhelper.ItemActionHelper;

public class DownloadActivity extends SinglePageFragmentActivity
        implements PresenterProvider {

    private DownloadPresenter manager;

    /**
     * A null data URI leaves download_url unset; the action, which may be null, goes into the
     * bundle under extra_action, and action id 503 is passed through unchanged.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Uri uri = intent.getData();
            VSCommonItem item = new VSCommonItem();
            if (null != uri) {
                item.download_url = uri.toString();
            }
            Bundle bundle = new Bundle();
            bundle.putString("extra_action", action);
            ItemActionHelper.perform(503, this, item, bundle);
        }
    }

    private void initManager() {
        // Until this runs, getManager returns null.
        manager = new DownloadPresenterImpl();
        manager.attach(this);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, DownloadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public DownloadPresenter getManager(int type) {
        return manager;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(IdRes.container);
        if (fragment == null) {
            fragment = new DownloadFragment();
            manager.beginTransaction().add(IdRes.container, fragment).commit();
        }
    }

    @Override
    public BasePresenter getPresenter(int type) {
        return getManager(type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate; the source joins "A6" and "B7".
        setVsFullFrom(Statistics.combine("A6", "B7"));
        super.onCreate(savedInstanceState);
        initManager();
        // Runs after initManager, so the presenter already exists when the launch intent is
        // handled.
        handleIntent(getIntent());
        ActionTracker.trackEvent(this, "D000D1", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (manager != null) {
            manager.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (manager != null) {
            // The null checks cover calls made before initManager has run.
            manager.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (manager != null) {
            manager.resume();
        }
    }
}
