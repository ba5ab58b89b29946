/*
 * Hosts the APK manager screen as one fragment in the container, backed by a single ApkManager
 * presenter that the activity creates and attaches in onCreate and hands out through getPresenter.
 * While the activity lives, the ApkMonitor runs with a Handler made on the main thread. onDestroy
 * destroys and clears the presenter first, then stops the monitor.
 */
package core.android.business.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import core.android.business.IdRes;
import core.android.business.base.presenter.BasePresenter;
import core.android.business.monitor.ApkMonitor;
import core.android.business.mvp.view.base.PresenterProvider;
import core.android.business.mvp.view.base.SinglePageFragmentActivity;

public class ApkManagerActivity extends SinglePageFragmentActivity
        implements PresenterProvider {

    /**
     * Created in onCreate and set to null in onDestroy, so getManager returns null before creation
     * and after teardown.
     */
    private ApkManager manager;

    private void initManager() {
        manager = new ApkManager();
        manager.attach(this);
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, ApkManagerActivity.class);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The type argument is ignored; every caller gets the same instance.
     */
    public ApkManager getManager(int type) {
        return manager;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        FragmentManager manager = getSupportFragmentManager();
        // After a configuration change the fragment manager restores the earlier fragment, so a
        // new one is added only on first creation; without this check a second fragment would
        // stack in the container.
        Fragment fragment = manager.findFragmentById(IdRes.container);
        if (fragment == null) {
            fragment = new ApkManagerFragment();
            manager.beginTransaction().add(IdRes.container, fragment).commit();
        }
    }

    @Override
    public BasePresenter getPresenter(int type) {
        return getManager(type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initManager();
        // The Handler is created in onCreate on the UI thread, so it is bound to the main looper.
        ApkMonitor.getInstance(getApplicationContext()).start(new Handler());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (manager != null) {
            manager.destroy();
            manager = null;
        }
        ApkMonitor.getInstance(this).stop();
    }
}
