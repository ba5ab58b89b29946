/*
 * Shows an about screen with the app name and version by placing AboutFragment in the common
 * container. The fragment inflates its layout and fills both text views once its view exists.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vshare.market.R;

import core.mvp.view.base.SinglePageFragmentActivity;
import core.util.NetworkUtils;

public class AboutActivity extends SinglePageFragmentActivity {


    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        // NEW_TASK lets start be called from a non-activity context.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_layout);
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.container);
        // A restored fragment is reused after recreation, so only first creation adds one.
        if (fragment == null) {
            fragment = new AboutFragment();
            manager.beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    /**
     * Shows the app's name and version.
     */
    public static class AboutFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            return inflater.inflate(R.layout.about_fragment, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // The version name from NetworkUtils fills the placeholder in the app_info_version
            // format string.
            super.onViewCreated(view, savedInstanceState);
            ((TextView) view.findViewById(R.id.about_app_name)).setText(R.string.app_name);
            ((TextView) view.findViewById(R.id.about_version)).setText(
                    getString(R.string.app_info_version, NetworkUtils.getVersionName(getActivity())));
        }
    }
}
