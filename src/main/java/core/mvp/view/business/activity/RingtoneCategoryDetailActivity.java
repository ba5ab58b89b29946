/*
 * Opens a screen listing the ringtones of one category. The static start method puts the category
 * id, display title and a source tag into the launching intent, and the lifecycle hooks read them
 * back. onCreate stores the source tag before the base class starts. createFragment builds the
 * titled list fragment from the title. createPresenter builds a refreshable list presenter whose
 * URL comes from the category id and whose rows are DownloadVSItem objects.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.vshare.market.R;

import core.mvp.base.BasePresenter;
import core.mvp.download.DownloadVSItem;
import core.mvp.list.ListPresenter;
import core.mvp.view.base.SingleHttpFragmentActivity;
import core.mvp.view.base.TitlebarRecyclerFragment;
import core.url.ApiUrls;

public class RingtoneCategoryDetailActivity extends SingleHttpFragmentActivity {
    @Override
    protected Fragment createFragment() {
        String categoryTitle = getIntent().getStringExtra("category_detail_title");
        int color = this.getResources().getColor(R.color.ringtone_theme);
        Fragment fragment = new TitlebarRecyclerFragment.TitlebarBuilder()
                .setTitle(categoryTitle)
                .setShowDownload(false)
                .setShowSearch(false)
                .setTitleColor(color)
                .setLayoutType(0)
                .setLoadMoreEnabled(false)
                .build();
        return fragment;
    }

    @Override
    protected <T extends BasePresenter<?>> T createPresenter() {
        return (T) new ListPresenter.ListPresenterFactory()
                .setUrl(ApiUrls.getMusicCategoryUrl(getIntent().getStringExtra("category_id")))
                .setRefreshable(true)
                .setLoadMoreEnabled(true)
                .setItemClass(DownloadVSItem.class)
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the source tag is already set when the base class's
        // onCreate runs; a missing extra passes null.
        setFullFrom(getIntent().getStringExtra("extra_vsfullfrom"));
        super.onCreate(savedInstanceState);
    }

    public static void start(Context context, String categoryId, String categoryName, String liuliangFullfrom) {
        Intent intent = new Intent(context, RingtoneCategoryDetailActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_detail_title", categoryName);
        intent.putExtra("extra_vsfullfrom", liuliangFullfrom);
        // NEW_TASK lets callers start this screen from a non-Activity context, such as an
        // application or service context, which Android otherwise rejects.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
