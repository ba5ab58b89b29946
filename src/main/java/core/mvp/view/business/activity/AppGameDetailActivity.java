/*
 * Opens the detail screen for an app or game. Static helpers copy a VSCommonItem into a Bundle of
 * extras and wrap it in an Intent. onCreate and createPresenter then read those extras back. The
 * presenter requests a URL built from the object id and extra type, hands the response to
 * AppGameDetailDataHandler, and feeds AppGameDetailFragment. If the extras request an immediate
 * download, an item is rebuilt from them and queued in DownloadManager2 first. When the launch
 * carried a message key, pressing back also opens HomeActivity.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.vshare.market.R;

import core.data.AppGameDetailDataHandler;
import core.data.base.VSCommonItem;
import core.feature.download.DownloadManager2;
import core.feature.stats.EventReporter;
import core.feature.stats.StatEventStore;
import core.mvp.base.BasePresenter;
import core.mvp.list.ItemDetailPresenter;
import core.mvp.view.base.SingleHttpFragmentActivity;
import core.mvp.view.business.clean.AppGameDetailFragment;
import core.url.ApiUrls;

/**
 * @Description: 应用游戏明细introduction
 */
public class AppGameDetailActivity extends SingleHttpFragmentActivity {

    /**
     * Set in onCreate when the launching intent has a non-empty "message_key", and read by
     * returnToHome after back is pressed.
     */
    private boolean fromMessage = false;

    /**
     * Does nothing for a null item. The bundles argument only matters as a possible override of
     * the source-tracking string.
     */
    public static void start(Context context, VSCommonItem entity, Bundle bundles) {
        if (entity != null) {
            context.startActivity(buildIntent(context, buildArgs(entity, bundles)));
        }
    }

    /**
     * Returns null for a null entity, in which case buildIntent adds no extras.
     */
    public static Bundle buildArgs(VSCommonItem entity, Bundle bundle) {
        Bundle args = null;
        if (entity != null) {
            args = new Bundle();
            // jump_css_value becomes the object id only when it has non-whitespace content; for
            // example "  " falls back to objid.
            if(!TextUtils.isEmpty(entity.jump_css_value) && !TextUtils.isEmpty(entity.jump_css_value.trim())){
                args.putString("extra_objid", entity.jump_css_value);
            } else {
                args.putString("extra_objid", entity.objid);
            }
            args.putString("extra_download_url", entity.download_url);
            args.putString("extra_size", entity.size);
            args.putString("extra_icon", entity.icon);
            args.putString("extra_title", entity.title);
            args.putString("extra_ex_type", entity.extra_value);
            args.putFloat("extra_rating", entity.rating);
            args.putString("extra_total_count", entity.total_count);
            args.putString("extra_vsfullfrom", entity.vsFullFrom);
            args.putString("extra_distribute", entity.distribute);
            args.putInt("extra_version_code",entity.version_code);
            // These optional keys are written only when non-empty, so downloadDirectly reads null
            // for them when they are absent.
            if (!TextUtils.isEmpty(entity.detailDownloadPosition)) {
                args.putString("detail_download_position",
                        entity.detailDownloadPosition);
            }
            if (!TextUtils.isEmpty(entity.download_index)) {
                args.putString("download_index", entity.download_index);
            }
            args.putInt("publish_type_api",entity.publish_type);
            args.putInt("extra_allowToDownload",entity.downloadType);
            // Written last, so it overwrites the entity's extra_vsfullfrom, even with null when
            // the bundle lacks that key.
            if(bundle != null) {
                args.putString("extra_vsfullfrom", bundle.getString("extra_vsfullfrom"));
            }
        }
        return args;
    }

    public static Intent buildIntent(Context context, Bundle args) {
        Intent intent = new Intent(context, AppGameDetailActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        // NEW_TASK lets a non-activity Context start this screen. CLEAR_TOP removes activities
        // above an existing instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class already has the source path with "P1" joined
        // by StatEventStore.joinWithPipe. This line requires the intent to carry extras.
        setFullFrom(StatEventStore.joinWithPipe(getIntent().getExtras().getString("extra_vsfullfrom"), "P1"));
        super.onCreate(savedInstanceState);
        EventReporter.reportPush(this, getIntent());
        fromMessage = hasMessageKey(getIntent());
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.common_fragment_layout);
    }

    @Override
    protected<T extends BasePresenter<?>> T createPresenter() {
        // The same extras drive both the direct-download shortcut and the detail request.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            throw new NullPointerException("bundle must not be null!");
        }

        // Runs before the presenter is built, so the download is queued whatever the detail
        // request later returns.
        downloadDirectly(bundle);

        String objid = bundle.getString("extra_objid");
        String exType = bundle.getString("extra_ex_type");
        String url = ApiUrls.getAppNewUrl(objid, exType);
        AppGameDetailDataHandler handler = new AppGameDetailDataHandler(getApplicationContext());
        // A single item is loaded, so refresh and paging are off. The whole bundle is passed along
        // as arguments.
        return (T) new ItemDetailPresenter.Builder().setArguments(bundle).setRefreshable(false).setLoadMoreEnabled(false).setUrl(url).setItemClass(VSCommonItem.class).setPostHandler(handler).build();
    }

    /**
     * Acts only when "extra_directly_download" is true, and buildArgs never sets that key. Missing
     * int extras read back as 0.
     */
    private void downloadDirectly(Bundle bundle) {
        if (bundle != null) {
            if (bundle.getBoolean("extra_directly_download")) {
                VSCommonItem vsCommonItem = new VSCommonItem();
                String objid = bundle.getString("extra_objid");
                int versionCode = bundle.getInt("extra_version_code");
                String download_url = bundle.getString("extra_download_url");
                String icon = bundle.getString("extra_icon");
                String title = bundle.getString("extra_title");
                String size = bundle.getString("extra_size");
                int publish_type_api = bundle.getInt("publish_type_api");
                int allowToDownload = bundle.getInt("extra_allowToDownload");
                String detailDownloadPosition = bundle.getString("detail_download_position");
                String download_index = bundle.getString("download_index");

                vsCommonItem.objid = objid;
                vsCommonItem.version_code = versionCode;
                vsCommonItem.download_url = download_url;
                vsCommonItem.icon = icon;
                vsCommonItem.title = title;
                vsCommonItem.size = size;
                vsCommonItem.publish_type = publish_type_api;
                vsCommonItem.downloadType = allowToDownload;
                vsCommonItem.detailDownloadPosition = detailDownloadPosition;
                vsCommonItem.download_index = download_index;
                DownloadManager2.getInstance().addItem(vsCommonItem);
            }
        }
    }

    private boolean hasMessageKey(Intent intent) {
        String messageKey = intent.getStringExtra("message_key");
        return !TextUtils.isEmpty(messageKey);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. HomeActivity is then started only for screens opened
        // from a message.
        super.onBackPressed();
        returnToHome();
    }

    private void returnToHome() {
        if (fromMessage) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the VM for a garbage collection once the screen is destroyed; the VM may ignore the
        // request.
        System.gc();
    }

    @Override
    protected Fragment createFragment() {
        return new AppGameDetailFragment();
    }
}
