/*
 * Opens a single-page screen for one evaluation detail entry. The static start, buildArguments and
 * buildIntent helpers copy fields of a VSCommonItem into intent extras, and the lifecycle hooks
 * read those extras back. "extra_jump_css_value" selects the request URL through
 * ApiUrls.getEvaluateDetailUrl, "extra_title" becomes the title bar text, and "extra_vsfullfrom"
 * starts the stats source chain. The base class asks for a presenter and a fragment; the presenter
 * reloads on refresh with paging turned off and passes loaded data through
 * EventEvaluateDetailDataHandler.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.vshare.market.R;

import core.data.EventEvaluateDetailDataHandler;
import core.data.base.VSCommonItem;
import core.feature.stats.EventReporter;
import core.feature.stats.StatEventStore;
import core.mvp.base.BasePresenter;
import core.mvp.list.BaseListPresenter;
import core.mvp.view.base.SingleHttpFragmentActivity;
import core.mvp.view.base.TitlebarRecyclerFragment;
import core.url.ApiUrls;

public class EventEvaluateH5Activity extends SingleHttpFragmentActivity {

    public static void start(Context context, VSCommonItem item) {
        context.startActivity(buildIntent(context, buildArguments(item)));
    }

    public static Bundle buildArguments(VSCommonItem item) {
        // A null item gives a null bundle, and buildIntent then adds no extras, so every
        // getStringExtra in this class returns null.
        Bundle bundle = null;
        if (item != null) {
            bundle = new Bundle();
            bundle.putString("extra_jump_css_value", item.jump_css_value);
            bundle.putString("extra_title", item.title);

            bundle.putString("extra_vsfullfrom", item.vsFullFrom);

            // Empty download positions are left out rather than stored as empty strings, so
            // readers of the arguments see the key as absent.
            if (!TextUtils.isEmpty(item.listDownloadPosition)) {
                bundle.putString("list_download_position", item.listDownloadPosition);
            }

            if (!TextUtils.isEmpty(item.detailDownloadPosition)) {
                bundle.putString("detail_download_position", item.detailDownloadPosition);

            }
        }

        return bundle;
    }


    public static Intent buildIntent(Context context, Bundle extras) {
        Intent intent = new Intent(context, EventEvaluateH5Activity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // NEW_TASK lets start be called with a non-activity context; CLEAR_TOP reuses an instance
        // of this screen already in the task by clearing the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Built before super.onCreate so the value is already stored when the base class setup
        // runs; the incoming source is joined with "P3" through StatEventStore.joinWithPipe.
        setFullFrom(StatEventStore.joinWithPipe(getIntent().getStringExtra("extra_vsfullfrom"), "P3"));

        super.onCreate(savedInstanceState);

        EventReporter.reportPush(this, getIntent());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <T extends BasePresenter<?>> T createPresenter() {
        // The whole extras bundle, optional download position keys included, goes to the presenter
        // as its arguments.
        Bundle arguments = getIntent().getExtras();
        String jumpCssValue = getIntent().getStringExtra("extra_jump_css_value");
        EventEvaluateDetailDataHandler postHandler = new EventEvaluateDetailDataHandler(getApplicationContext());
        String url = ApiUrls.getEvaluateDetailUrl(jumpCssValue);
        T presenter = (T) new BaseListPresenter.PresenterBuilder()
                .setArguments(arguments)
                .setRefreshable(true)
                .setLoadMoreEnabled(false)
                .setUrl(url)
                .setItemClass(VSCommonItem.class)
                .setPostHandler(postHandler)
                .build();
        return presenter;
    }

    @Override
    protected Fragment createFragment() {
        String title = getIntent().getStringExtra("extra_title");
        int titleColor = ContextCompat.getColor(getApplicationContext(), R.color.theme);
        Fragment fragment = new TitlebarRecyclerFragment.TitlebarBuilder()
                .setTitle(title)
                .setShowDownload(false)
                .setShowSearch(false)
                .setTitleColor(titleColor)
                .setLayoutType(0)
                .setColumnCount(100)
                .setLoadMoreEnabled(false)
                .build();
        return fragment;

    }
}
