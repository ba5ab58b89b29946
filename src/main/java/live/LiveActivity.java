package live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.taldelor.vshow.LiveSDK;
import com.taldelor.vshow.R;
import com.taldelor.vshow.fragment.TopLivesFragment;

import core.global.AppConfig2;

/**
 * The app's place for the live-show SDK (com.taldelor.vshow), opened from the home screen's live
 * entry through ActivityDispatcher: it brings the SDK up and shows its lives list
 * (TopLivesFragment), from which a tap opens the SDK's ShowActivity.
 */
public class LiveActivity extends FragmentActivity {
    private static final String TAG_LIVES = "top_lives";
    /** The application the SDK was brought up for (one per process on a device). */
    private static Context sdkApplication;

    public static void start(Context context) {
        Intent intent = new Intent(context, LiveActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Brings the SDK up once per application: its "get the full app" prompts download the live app
     * from the address the store's remote config gives (AppConfig2.liveApkUrl); with no market
     * package given, they fall back to the SDK's own when that address is missing.
     */
    public static synchronized void initSdk(Context context) {
        Context application = context.getApplicationContext();
        if (sdkApplication == application) {
            return;
        }
        LiveSDK.LiveSDKConfig config = new LiveSDK.LiveSDKConfig();
        config.downloadUrl = AppConfig2.liveApkUrl;
        config.marketPackage = null;
        LiveSDK.initialize(application, config);
        sdkApplication = application;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSdk(this);
        setContentView(R.layout.ll_activity_live);
        // After a re-creation the fragment manager restores the list itself.
        if (getSupportFragmentManager().findFragmentByTag(TAG_LIVES) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.ll_live_container, new TopLivesFragment(), TAG_LIVES)
                    .commit();
        }
    }
}
