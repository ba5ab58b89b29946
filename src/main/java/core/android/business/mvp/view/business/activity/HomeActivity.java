/*
 * Hosts the home screen as one fragment fed by a cached list request against a home URL built from
 * device parameters. At creation it records a source tag, sets up tracking and the ad SDK, fetches
 * the advertising ID in the background if none is stored, and preloads several ad slots. On
 * destroy it releases the ad manager and cached views. Activity results are forwarded to the
 * hosted fragment, and a new intent can ask that fragment to hide its drawer. The back key is
 * handled here so that a single press only warns instead of leaving.
 */
package core.android.business.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bumptech.glide.h_2;
import com.cash.Data;

import core.android.business.StringRes;
import core.android.business.adsV2.AdManager;
import core.android.business.api.ApiUrls;
import core.android.business.data.BestSelectDataHandler;
import core.android.business.data.base.VSCommonItem;
import core.android.business.feature.tracking.ActionTracker;
import core.android.business.global.NotificationHelper;
import core.android.business.mvp.presenter.DataLoader;
import core.android.business.mvp.request.ListRequestBuilder;
import core.android.business.mvp.view.base.SingleHttpFragmentActivity;
import core.android.business.mvp.view.business.fragment.HomeFragment;
import core.android.business.mvp.view.business.fragment.HomeFragmentBuilder;
import core.android.business.preference.VSPref;
import core.android.business.util.DeviceInfo;
import core.android.business.viewV2.ViewCache;

public class HomeActivity extends SingleHttpFragmentActivity {
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 makes
     * the first press always look older than two seconds.
     */
    private long lastExitClickTime = 0;


    @Override
    protected void initContentView() {
        setContentView(core.android.business.LayoutRes.common_fragment_layout);
    }

    @Override
    protected <T extends DataLoader<?>> T buildDataSource() {
        // The URL carries device parameters, and the cached result passes through
        // BestSelectDataHandler before reaching the fragment. The cast to T is unchecked, so the
        // caller gets whatever loader ListRequestBuilder builds.
        String url = ApiUrls.getHomeUrl(DeviceInfo.getDeviceParam(getApplicationContext()));
        BestSelectDataHandler dataHandler = new BestSelectDataHandler();
        return (T) new ListRequestBuilder()
                .setUrl(url).setDataClass(VSCommonItem.class).setCache(true)
                .setDataHandler(dataHandler)
                .build();
    }

    @Override
    protected Fragment createFragment() {
        return new HomeFragmentBuilder().setPageSize(100).setRefreshEnabled(false).setIndex(0).build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the single hosted fragment after the base class has seen them. With no
        // fragment attached this throws rather than silently dropping the result.
        Fragment fragment = getFragment();
        if(fragment == null) {
            throw new NullPointerException("getFragment() is not null");
        }
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The source tag is set before super.onCreate runs, so any use of it during the base
        // class's creation already sees the value.
        setFrom("A1");
        super.onCreate(savedInstanceState);
        Data.init(getApplicationContext(), "YOUR_APP_ID", "YOUR_CHANNEL_ID");
        VSPref.set(getApplicationContext(), "ADS_IS_SHOW", true);
        ActionTracker.handleLaunchIntent(getIntent(), this);
        ActionTracker.reportStart(this);

        checkAdvertisingId();

        // The ad manager is initialized with the application before any preload call. The numeric
        // arguments of each preload are passed through as they stand.
        AdManager.getInstance().init(getApplication());
        AdManager.getInstance().preload(3, 10);
        AdManager.getInstance().preload(6, 10);
        AdManager.getInstance().preload(1, 100);
        AdManager.getInstance().preload(0, 3000);
        AdManager.getInstance().preload(5, 5000);
        AdManager.getInstance().preload(4, 5100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().release();
        ViewCache.clear();
        h_2.a((Context) this).h();
        System.gc();
    }

    private void checkAdvertisingId() {
        // AdvertisingIdTask runs on a new thread only when no advertising ID is stored yet, which
        // keeps the lookup off the main thread and skips it once a value exists.
        String advertisingId = VSPref.getString(this, "GOOGLE_ADVERTISING_ID");
        if (TextUtils.isEmpty(advertisingId)) {
            Thread thread = new Thread(new AdvertisingIdTask(this));
            thread.start();
        }
    }

    // Back must be pressed twice within two seconds to leave
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10 000 ms after one at 9 000 ms finishes the activity, while a
            // press at 12 500 ms shows the toast again and restarts the window. A back press never
            // reaches super.onKeyDown, so the default back behaviour does not run.
            if((System.currentTimeMillis()- lastExitClickTime) > 2 * 1000){
                Toast.makeText(getApplicationContext(), StringRes.exit_toast, Toast.LENGTH_SHORT).show();
                lastExitClickTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Under memory pressure, notification resources are released and a garbage collection is
        // requested.
        NotificationHelper.release(getApplicationContext());
        System.gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The drawer is hidden only when the extra is explicitly true and a fragment is attached.
        // The new intent then goes to the tracker, just as the launch intent did in onCreate.
        boolean hideDrawerLayout = intent.getBooleanExtra("HIDE_DRAWER_LAYOUT", false);
        HomeFragment fragment = (HomeFragment) getFragment();
        if (hideDrawerLayout && fragment != null) {
            fragment.hideDrawer();
        }
        ActionTracker.handleLaunchIntent(intent, this);
    }
}
