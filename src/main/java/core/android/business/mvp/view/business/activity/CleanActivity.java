/*
 * Hosts CleanFragment in the container of the clean layout and records the launch with the
 * tracker.
 */
package core.android.business.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.feature.stats.ActionTracker;
import core.android.business.mvp.view.business.fragment.CleanFragment;

public class CleanActivity extends FragmentActivity {

    public static Intent createIntent(Context context) {
        // No flags are added; a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which callers
        // can add to the returned intent.
        return new Intent(context, CleanActivity.class);
    }

    public static void launch(Context context) {
        context.startActivity(createIntent(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_clean);
        FragmentManager manager = getSupportFragmentManager();
        CleanFragment fragment = (CleanFragment) manager
                .findFragmentById(IdRes.container);
        // A fragment restored after recreation is reused, so one is added only on first creation.
        if (fragment == null) {
            fragment = new CleanFragment();
            manager.beginTransaction()
                    .add(IdRes.container, fragment).commit();
        }
        ActionTracker.trackLaunch(this, getIntent());
    }
}
