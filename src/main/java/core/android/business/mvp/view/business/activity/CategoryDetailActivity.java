/*
 * Shows one category's apps in three tabs. start passes the category id, title and source through
 * the intent. onCreate reads the source before super.onCreate, and sets the title and theme after
 * it before refreshing the toolbar and tabs. Each tab position builds a cached, paging request for
 * the same category, using its own URL variant.
 */
package core.android.business.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import core.android.business.ColorRes;
import core.android.business.SectionIds;
import core.android.business.api.ApiUrls;
import core.android.business.data.base.VSCommonItem;
import core.android.business.mvp.builder.RequestBuilder;
import core.android.business.mvp.contract.Presenter;
import core.android.business.mvp.view.base.HttpViewPagerActivity;
import core.android.business.mvp.view.base.WallpaperFragmentBuilder;

public class CategoryDetailActivity extends HttpViewPagerActivity {

    /**
     * Extra keys shared by start and by the readers in createPresenter and onCreate.
     */
    private static final String EXTRA_CATEGORY_TITLE = "category_detail_title";
    private static final String EXTRA_CATEGORY_ID = "category_id";

    public static void start(Context context, String categoryId,
                             String title, String vsFullFrom) {
        Intent intent = new Intent(context, CategoryDetailActivity.class);
        intent.putExtra(EXTRA_CATEGORY_TITLE, title);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        intent.putExtra("extra_vsfullfrom", vsFullFrom);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment(int position, String key) {
        return new WallpaperFragmentBuilder().position(position).itemWidth(160).build();
    }

    @Override
    protected Presenter createPresenter(int position, String key) {
        String url = null;
        Intent intent = getIntent();
        String categoryId = intent.getStringExtra(EXTRA_CATEGORY_ID);

        // Tab position p passes 3 - p to categoryUrl: 0 gives 3, 1 gives 2 and 2 gives 1. Any
        // other position leaves url null.
        switch (position) {
            case 0:
                url = ApiUrls.categoryUrl(categoryId, 3);
                break;
            case 1:
                url = ApiUrls.categoryUrl(categoryId, 2);
                break;
            case 2:
                url = ApiUrls.categoryUrl(categoryId, 1);
                break;
        }

        // Unlike the detail page, these lists use the cache and load further pages.
        return new RequestBuilder().url(url).useCache(true)
                .loadMore(true).itemClass(VSCommonItem.class).build();
    }

    @Override
    protected String getTabStatCode(int position) {
        // Positions outside 0 to 2 yield null.
        String name = null;
        if (0 == position) {
            name = "C14";
        } else if (1 == position) {
            name = "C15";
        } else if (2 == position) {
            name = "C16";
        }
        return name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        setVsFullFrom(intent.getStringExtra("extra_vsfullfrom"));
        super.onCreate(savedInstanceState);
        // Title and theme colour are set only after super.onCreate, and the two update calls that
        // follow then apply them.
        setTitleText(intent.getStringExtra(EXTRA_CATEGORY_TITLE));
        setThemeColor(getResources().getColor(ColorRes.theme));
        updateToolbar();
        updateTabs();
    }

    @Override
    protected void initTabs() {
        // The tab names come from the category_type section ids.
        setTabNames(SectionIds.category_type);
    }
}
