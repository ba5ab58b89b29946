/*
 * Opens a list screen for one evaluation event. The caller's VSCommonItem is flattened into intent
 * extras. The presenter builds its request URL from the jump value and loads VSCommonItem entries,
 * and the fragment shows them under the passed title. The extras also carry the source path and,
 * when present, download positions.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.feature.stats.EventReporter;
import core.feature.stats.StatEventStore;
import core.mvp.base.BasePresenter;
import core.mvp.list.BaseListPresenter;
import core.mvp.view.base.SingleHttpFragmentActivity;
import core.mvp.view.base.TitlebarRecyclerFragment;
import core.url.ApiUrls;

public class EventEvaluateDetailActivity extends SingleHttpFragmentActivity {

    public static void start(Context context, VSCommonItem item) {
        Intent intent = createIntent(context, toBundle(item));
        context.startActivity(intent);
    }

    /**
     * Returns null for a null item, and createIntent then adds no extras. The two download
     * position keys are written only when non-empty, so a reader gets null rather than an empty
     * string for them.
     */
    public static Bundle toBundle(VSCommonItem item) {
        Bundle bundle = null;
        if (item != null) {
            bundle = new Bundle();

            bundle.putString("extra_jump_css_value", item.jump_css_value);

            bundle.putString("extra_title", item.title);
            bundle.putString("extra_vsfullfrom", item.vsFullFrom);

            if (!TextUtils.isEmpty(item.listDownloadPosition)) {
                bundle.putString("list_download_position", item.listDownloadPosition);
            }

            if (!TextUtils.isEmpty(item.detailDownloadPosition)) {
                bundle.putString("detail_download_position", item.detailDownloadPosition);
            }
        }

        return bundle;
    }

    public static Intent createIntent(Context context, Bundle b) {
        Intent intent = new Intent(context, EventEvaluateDetailActivity.class);
        if (b != null) {
            intent.putExtras(b);
        }
        // NEW_TASK allows starting from a context that is not an activity; CLEAR_TOP removes
        // activities above an existing instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The caller's source path is extended with "P3" and recorded before super.onCreate runs.
        String vsfullfrom = getIntent().getStringExtra("extra_vsfullfrom");
        setFullFrom(StatEventStore.joinWithPipe(vsfullfrom, "P3"));

        super.onCreate(savedInstanceState);

        EventReporter.reportPush(this, getIntent());
    }

    /**
     * Passes every intent extra as the presenter's arguments. The list can be refreshed but never
     * pages, and each entry is parsed as VSCommonItem.
     */
    @Override
    protected <T extends BasePresenter<?>> T createPresenter() {

        Bundle bundle = getIntent().getExtras();
        String url = ApiUrls.getEvaMultiDetailUrl(getIntent().getStringExtra("extra_jump_css_value"));

        Log.i("ddd", "EvaluateDetailActivity:" + url);

        return (T) new BaseListPresenter.PresenterBuilder()
                .setArguments(bundle).setRefreshable(true).setLoadMoreEnabled(false)
                .setUrl(url).setItemClass(VSCommonItem.class).build();
    }

    @Override
    protected Fragment createFragment() {
        // The title comes from the extras; the fragment uses the theme color, layout type 0 and
        // column count 100, with no search or download buttons and no load more.
        String title = getIntent().getStringExtra("extra_title");
        int titleColor = ContextCompat.getColor(getApplicationContext(), R.color.theme);
        return new TitlebarRecyclerFragment.TitlebarBuilder().
                setTitle(title).setShowDownload(false).setShowSearch(false).setTitleColor(titleColor)
                .setLayoutType(0).setColumnCount(100).setLoadMoreEnabled(false).build();
    }
}
