/*
 * Shows one ringtone category as a single fragment backed by a paged, cached detail request. The
 * start method packs the category id, title and source tag into intent extras, and the later
 * lifecycle callbacks read them back. The source tag is read in onCreate, the id when building the
 * data source, and the title when building the fragment.
 */
package core.android.business.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import core.android.business.ColorRes;
import core.android.business.api.ApiUrls;
import core.android.business.mvp.data.parser.ItemDataParser;
import core.android.business.mvp.presenter.DataLoader;
import core.android.business.mvp.request.DetailRequestBuilder;
import core.android.business.mvp.view.base.FragmentBuilder;
import core.android.business.mvp.view.base.SingleHttpFragmentActivity;

public class RingtoneCategoryDetailActivity extends SingleHttpFragmentActivity {

    public static void start(Context context, String id, String title, String vsFullFrom) {
        Intent intent = new Intent(context, RingtoneCategoryDetailActivity.class);
        intent.putExtra("category_id", id);
        intent.putExtra("category_detail_title", title);
        intent.putExtra("extra_vsfullfrom", vsFullFrom);
        // NEW_TASK lets this be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected <T extends DataLoader<?>> T buildDataSource() {
        String id = getIntent().getStringExtra("category_id");
        String url = ApiUrls.getCategoryUrl(id);
        // The request loads more pages on demand, is cached, and parses items with ItemDataParser.
        return (T) new DetailRequestBuilder().setUrl(url)
                .setLoadMore(true).setCache(true)
                .setDataClass(ItemDataParser.class)
                .build();
    }

    @Override
    protected Fragment createFragment() {
        String title = getIntent().getStringExtra("category_detail_title");
        int themeColor = getResources().getColor(ColorRes.ringtone_theme);
        return new FragmentBuilder().setTitle(title)
                .setSearchVisible(false).setDownloadVisible(false)
                .setThemeColor(themeColor)
                .setIndex(0)
                .setRefreshEnabled(false).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The source tag has to be in place before super.onCreate, so it is read from the extras
        // first.
        setFrom(getIntent().getStringExtra("extra_vsfullfrom"));
        super.onCreate(savedInstanceState);
    }
}
