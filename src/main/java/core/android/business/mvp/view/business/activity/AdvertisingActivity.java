package core.android.business.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import core.android.business.ColorRes;
import core.android.business.StringRes;
import core.android.business.adsV2.AdLoader;
import core.android.business.data.AdvertisingDataHandler;
import core.android.business.data.base.VSCommonItem;
import core.android.business.mvp.builder.ListLoaderBuilder;
import core.android.business.mvp.contract.DataLoader;
import core.android.business.mvp.view.base.FragmentBuilder;
import core.android.business.mvp.view.base.SingleHttpFragmentActivity;

public class AdvertisingActivity
        extends SingleHttpFragmentActivity {

    /**
     * NEW_TASK allows a non-activity caller; CLEAR_TOP brings back an existing instance instead of
     * stacking a second one.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, AdvertisingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected <T extends DataLoader<?>> T createDataLoader() {
        AdvertisingDataHandler pageHandler = new AdvertisingDataHandler();
        return (T) new ListLoaderBuilder().url("http://service.market.example/api/advertisement/new_page/")
                .startPage(1).useCache(true).loadMore(false).itemClass(VSCommonItem.class)
                .handler(pageHandler).build();
    }

    @Override
    protected Fragment createFragment() {
        return new FragmentBuilder()
                .showSearch(false).showDownload(false).title(getString(StringRes.drawer_ads))
                .themeColor(ContextCompat.getColor(getApplicationContext(), ColorRes.wallpaper_theme))
                .showBack(false).build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the views bound to ad slots 5 and 4 so the shared AdLoader singleton no longer
        // holds this page's views after it is gone.
        AdLoader.getInstance().bindView(5, null);
        AdLoader.getInstance().bindView(4, null);
    }
}
