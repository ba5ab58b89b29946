/*
 * Places FeedbackSubmitFragment in the common container layout, and adds it only when no fragment
 * was restored after recreation.
 */
package core.android.business.mvp.view.business.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.mvp.view.base.SinglePageFragmentActivity;

public class FeedbackSubmitActivity extends SinglePageFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.common_fragment_layout);
        FragmentManager manager = getSupportFragmentManager();
        // After a configuration change the restored fragment is found here, which stops a
        // duplicate from being added.
        Fragment fragment = manager.findFragmentById(IdRes.container);
        if (fragment == null) {
            fragment = new FeedbackSubmitFragment();
            manager.beginTransaction().add(IdRes.container, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
