/*
 * Main screen hosting HomeFragment with a HomePresenter that loads the best-select feed for the
 * current app version. On create it records the stats source, subscribes to push topics until a
 * preference flag says it worked, initializes the SDKs and reports launch and navigation events;
 * on resume it may download a stored APK; on destroy it releases ads and image memory. It also
 * exits on a double back press, forwards activity results to the hosted fragment and handles the
 * HIDE_DRAWER_LAYOUT extra on a new intent.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.natural.Data;
import com.vshare.market.R;

import core.data.BestSelectDataHandler;
import core.data.base.VSCommonItem;
import core.feature.stats.EventReporter;
import core.global.NotificationHelper;
import core.mvp.base.BasePresenter;
import core.mvp.list.HomePresenter;
import core.mvp.view.base.SingleHttpFragmentActivity;
import core.mvp.view.business.clean.HomeFragment;
import core.preference.VSPref;
import core.push.firebase.FcmTopicSubscriber;
import core.url.ApiUrls;
import core.util.AppActions;
import core.util.NetworkUtils;

import ad.sdk.AdManager;

public class HomeActivity extends SingleHttpFragmentActivity {

    /**
     * Zero at first, so the first back press always lands in the toast branch.
     */
    private long lastBackPressTime = 0;

    private static Intent buildIntent(Context context, boolean hideFirstChild) {
        Intent intent = new Intent(context, HomeActivity.class);
        // Read in onNewIntent; a running instance that gets true hides the first drawer child of
        // HomeFragment.
        intent.putExtra("HIDE_DRAWER_LAYOUT", hideFirstChild);
        return intent;
    }

    public static void start(Context context, boolean hideFirstChild) {
        Intent intent = buildIntent(context, hideFirstChild);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullFrom("A1");
        super.onCreate(savedInstanceState);

        // Subscription is skipped once this flag is true; while false it is tried on every create.
        if (!VSPref.getBoolean(getApplicationContext(),
                "IS_SUBSCRIBE_TO_TOPIC_SUCCESS_5019")) {
            FcmTopicSubscriber.subscribeToTopics(getApplicationContext());
        }

        Data.init(getApplicationContext(), "YOUR_APP_ID", "YOUR_CHANNEL_ID");
        // ADS_IS_SHOW is written as true on every create.
        VSPref.set(getApplicationContext(), "ADS_IS_SHOW", true);

        // 事件上报
        EventReporter.reportLaunch(getIntent(), this);
        EventReporter.reportNavigation(this);

        AdManager.getInstance().init(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean isBindDefault = VSPref.isDefault(VSPref.getInt(HomeActivity.this, "BIND_INSTAWALLY"));
        boolean isBindInstawally = VSPref.getBoolean(HomeActivity.this, "BIND_INSTAWALLY");
        String appid = VSPref.getString(HomeActivity.this, "INSTAWALLY_APPID");
        int version = VSPref.getInt(HomeActivity.this, "INSTAWALLY_VERSION");
        boolean isOldVersion = AppActions.isVersionOlder(HomeActivity.this, appid, version);
        // A download runs only when VSPref.isDefault accepts the stored BIND_INSTAWALLY int, the
        // flag reads true, and the app under INSTAWALLY_APPID is older than INSTAWALLY_VERSION.
        // The flag is then cleared whether or not a download started, so the check fires once per
        // set.
        if (isBindDefault) {
            if (isBindInstawally) {
                if (isOldVersion == true) {
                    String url = VSPref.getString(HomeActivity.this, "INSTAWALLY_APK");
                    boolean isLocals = true;
                    AppActions.downloadApk(this, url, appid, isLocals);
                }
                VSPref.setUserValue(HomeActivity.this, false, "BIND_INSTAWALLY");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AdManager.getInstance().release();
        // Glide's in-memory image cache is dropped together with the ad release.
        Glide.get((Context) this).clearMemory();

        System.gc();

    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.common_fragment_layout);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        NotificationHelper.notifyLowMemory(getApplicationContext());
        System.gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Defaults to false when the extra is missing, so intents without it leave the drawer as
        // it is.
        boolean flag = intent.getBooleanExtra("HIDE_DRAWER_LAYOUT", false);

        HomeFragment fragment = (HomeFragment) getFragment();
        if (flag && fragment != null) {
            fragment.hideFirstDrawerChild();
        }
        // Launch is reported for each new intent too, not only once in onCreate.
        EventReporter.reportLaunch(intent, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 两秒内连按两次返回键退出程序
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Example: presses at 10000 ms and 11500 ms are 1500 apart, so the second
                // finishes; a gap of exactly 2000 also finishes, as the test is strictly greater.
                // The back key never reaches super.onKeyDown and returns false.
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    Toast.makeText(getApplicationContext(), R.string.exit_toast,
                            Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    // 直接退出程序
                    finish();
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 结果转发给当前 Fragment
        if (getFragment() == null) {
            // Throws when no fragment is attached instead of dropping the result silently.
            throw new NullPointerException("getFragment() is not null");
        }
        getFragment().onActivityResult(requestCode, resultCode, data);
    }


    @SuppressWarnings("unchecked")
    @Override
    protected <T extends BasePresenter<?>> T createPresenter() {
        String url;
        BestSelectDataHandler postHandler = null;
        // Paging is on for the presenter while the fragment below is built with load-more off; the
        // two are set separately.
        final boolean isLoadMore = true;
        url = ApiUrls.getBestSelectUrl(NetworkUtils.getVersionName(getApplicationContext()));
        postHandler = new BestSelectDataHandler();

        HomePresenter.HomePresenterFactory factory = new HomePresenter.HomePresenterFactory();
        return (T) factory.setUrl(url).setItemClass(VSCommonItem.class).setLoadMoreEnabled(isLoadMore).setPostHandler(postHandler)
                .build();
    }


    @Override
    protected Fragment createFragment() {
        return new HomeFragment.HomeFragmentFactory().setColumnCount(100).setLoadMoreEnabled(false).setLayoutType(0).build();
    }

}
