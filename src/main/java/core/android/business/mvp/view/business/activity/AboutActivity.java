package core.android.business.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import core.android.business.IdRes;
import core.android.business.LayoutRes;
import core.android.business.mvp.view.base.SinglePageFragmentActivity;

public class AboutActivity extends SinglePageFragmentActivity {


    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so the caller may pass a non-activity context such as the
     * application context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.common_fragment_layout);
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(IdRes.container);
        // After a configuration change the restored fragment is already in the container; adding
        // another would stack two copies.
        if (fragment == null) {
            fragment = new AboutFragment();
            manager.beginTransaction().add(IdRes.container, fragment).commit();
        }
    }
}
