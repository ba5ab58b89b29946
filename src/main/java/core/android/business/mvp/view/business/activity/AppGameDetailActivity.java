/*
 * Shows the detail page for one app or game. Callers pack an item's fields into a Bundle with
 * buildExtras and launch through start or createIntent. createDataLoader reads the same keys back
 * to build the detail URL and loader, and downloadDirectly can start a download from them first
 * when extra_directly_download is true. onCreate derives the statistics source from the passed
 * extra_vsfullfrom, and when the intent carries a message_key, pressing back also opens
 * HomeActivity.
 */
package core.android.business.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import core.android.business.LayoutRes;
import core.android.business.api.ApiUrls;
import core.android.business.data.AppGameDetailDataHandler;
import core.android.business.data.base.VSCommonItem;
import core.android.business.feature.download.DownloadManager;
import core.android.business.feature.stats.ActionTracker;
import core.android.business.feature.stats.Statistics;
import core.android.business.mvp.builder.DetailLoaderBuilder;
import core.android.business.mvp.contract.DataLoader;
import core.android.business.mvp.view.base.SingleHttpFragmentActivity;
import core.android.business.mvp.view.business.fragment.AppGameDetailFragment;

/**
 * 应用游戏详情页
 */
public class AppGameDetailActivity extends SingleHttpFragmentActivity {

    /**
     * 通过消息（intent 中带有 message_key）进入时，关闭此页面后跳转至 HomeActivity
     */
    private boolean fromMessage = false;

    public static Intent createIntent(Context context, Bundle args) {
        Intent intent = new Intent(context, AppGameDetailActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        // CLEAR_TOP removes the activities above an existing instance of this page instead of
        // stacking another one; NEW_TASK allows the start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Returns null for a null item, which is why start checks the item before building the intent.
     */
    public static Bundle buildExtras(VSCommonItem item, Bundle extras) {
        Bundle args = null;
        if (null != item) {
            args = new Bundle();
            // A blank jump value falls back to objid: "  " trims to empty, so item.objid is stored
            // under extra_objid.
            if (item.jump_css_value != null
                    && !TextUtils.isEmpty(item.jump_css_value.trim())) {
                args.putString("extra_objid", item.jump_css_value);
            } else {
                args.putString("extra_objid", item.objid);
            }
            args.putString("extra_download_url", item.download_url);
            args.putString("extra_size", item.size);
            args.putString("extra_icon", item.icon);
            args.putString("extra_title", item.title);
            args.putString("extra_ex_type", item.extra_value);
            args.putFloat("extra_rating", item.rating);
            args.putString("extra_total_count", item.total_count);
            args.putString("extra_vsfullfrom", item.vsFullFrom);
            args.putString("extra_distribute", item.distribute);
            args.putInt("extra_version_code", item.version_code);

            // These two keys are written only when non-empty, so readers get null for them
            // otherwise.
            if (!TextUtils.isEmpty(item.detailDownloadPosition)) {
                args.putString("detail_download_position", item.detailDownloadPosition);
            }
            if (!TextUtils.isEmpty(item.download_index)) {
                args.putString("download_index", item.download_index);
            }
            args.putInt("publish_type_api", item.publish_type);
            args.putInt("extra_allowToDownload", item.downloadType);

            // A non-null extras bundle always replaces the item's vsFullFrom, even with null when
            // extras has no extra_vsfullfrom key.
            if (null != extras) {
                String vsfullfrom = extras.getString("extra_vsfullfrom");
                args.putString("extra_vsfullfrom", vsfullfrom);
            }
        }
        return args;
    }

    public static void start(Context context, VSCommonItem item, Bundle extras) {
        if (item != null) {
            context.startActivity(createIntent(context, buildExtras(item, extras)));
        }
    }

    @Override
    protected void initContentView() {
        setContentView(LayoutRes.common_fragment_layout);
    }

    @Override
    protected <T extends DataLoader<?>> T createDataLoader() {
        T loader = null;
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            downloadDirectly(extras);
            String objid = extras.getString("extra_objid");
            String exType = extras.getString("extra_ex_type");
            String url = ApiUrls.detailUrl(objid, exType);

            AppGameDetailDataHandler pageHandler = new AppGameDetailDataHandler(
                    getApplicationContext());

            // Caching and paging are both off, so the detail is requested without the cache as a
            // single page.
            loader = (T) new DetailLoaderBuilder().extras(extras).useCache(false)
                    .loadMore(false).url(url).itemClass(VSCommonItem.class)
                    .handler(pageHandler).build();
        } else {
            throw new NullPointerException("bundle must not be null!");
        }
        return loader;
    }

    @Override
    protected Fragment createFragment() {
        return new AppGameDetailFragment();
    }

    private boolean isFromMessage(Intent intent) {
        String key = intent.getStringExtra("message_key");
        return !TextUtils.isEmpty(key);
    }

    /**
     * Rebuilds only the download fields that buildExtras writes; a missing int key reads as 0 and
     * a missing string as null. buildExtras does not write extra_directly_download, so whoever
     * launches this page must add that flag for a download to start.
     */
    private void downloadDirectly(Bundle extras) {
        if (extras != null) {
            if (extras.getBoolean("extra_directly_download")) {
                String objid = extras.getString("extra_objid");
                int version_code = extras.getInt("extra_version_code");
                String download_url = extras.getString("extra_download_url");
                String icon = extras.getString("extra_icon");
                String title = extras.getString("extra_title");
                String size = extras.getString("extra_size");
                int publish_type = extras.getInt("publish_type_api");
                int downloadType = extras.getInt("extra_allowToDownload");
                String detailDownloadPosition = extras.getString("detail_download_position");
                String downloadIndex = extras.getString("download_index");

                VSCommonItem item = new VSCommonItem();
                item.objid = objid;
                item.version_code = version_code;
                item.download_url = download_url;
                item.icon = icon;
                item.title = title;
                item.size = size;
                item.publish_type = publish_type;
                item.downloadType = downloadType;
                item.detailDownloadPosition = detailDownloadPosition;
                item.download_index = downloadIndex;

                DownloadManager.getInstance().download(item);
            }
        }
    }

    private void goHomeIfFromMessage() {
        // fromMessage is set in onCreate from the launch intent.
        if (fromMessage) {
            startActivity(new Intent(this, HomeActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, so this page is finishing before HomeActivity is started.
        super.onBackPressed();
        goHomeIfFromMessage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getExtras() must be non-null here or this line throws; the passed source is combined
        // with this page's code "P1" before super.onCreate runs.
        setVsFullFrom(Statistics.combine(getIntent().getExtras().getString(
                "extra_vsfullfrom"), "P1"));
        super.onCreate(savedInstanceState);
        ActionTracker.trackLaunch(this, getIntent());
        // Only a non-empty message_key counts; its value is not used.
        fromMessage = isFromMessage(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only requests a garbage collection; the VM may ignore the request.
        System.gc();
    }
}
