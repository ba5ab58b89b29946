/*
 * Shows the feedback screen by placing FeedbackFragment in the common container layout, and reuses
 * the restored fragment after recreation.
 */
package core.android.business.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.mvp.view.base.SinglePageFragmentActivity;

public class FeedbackActivity extends SinglePageFragmentActivity {

    /**
     * Holds either the restored fragment or the new one added in onCreate.
     */
    private Fragment fragment = null;

    public static void launch(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        if (intent != null) {
            // NEW_TASK lets launch be called from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set after super.onCreate and before the container is looked up, since the
        // lookup needs it.
        setContentView(LayoutRes.common_fragment_layout);
        FragmentManager manager = getSupportFragmentManager();
        fragment = manager.findFragmentById(IdRes.container);
        if (fragment == null) {
            fragment = new FeedbackFragment();
            manager.beginTransaction().add(IdRes.container, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
