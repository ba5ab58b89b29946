/*
 * Hosts CleanFragment in R.id.container of the activity_clean layout and reports push statistics
 * for the launching intent. createIntent and start are the launch helpers; neither adds flags or
 * extras.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.vshare.market.R;

import core.feature.stats.EventReporter;
import core.mvp.view.business.clean.CleanFragment;

public class CleanActivity extends FragmentActivity {

    public static Intent createIntent (Context context) {
        return new Intent(context, CleanActivity.class);
    }
    public static void start (Context context) {
        context.startActivity(createIntent(context));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean);
        FragmentManager fragmentManager = getSupportFragmentManager();

        CleanFragment fragment = (CleanFragment) fragmentManager.findFragmentById(R.id.container);
        // After recreation the fragment manager already holds the restored fragment, so a second
        // copy is not added.
        if (fragment == null) {
            fragment = new CleanFragment();
            fragmentManager.beginTransaction()
            .add(R.id.container, fragment)
            .commit();
        }
        // Runs on every onCreate, including recreation, using whatever intent launched the
        // activity.
        EventReporter.reportPush(this, getIntent());
    }

}
