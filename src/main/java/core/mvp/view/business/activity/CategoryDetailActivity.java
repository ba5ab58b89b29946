/*
 * Shows a category as three tabbed lists, each with its own recycler fragment and list presenter.
 * start passes the category id, title and source string as extras. onCreate applies the source
 * before super.onCreate, then sets the title, theme color, tabs and pager. For tab index 0, 1 or
 * 2, createPresenter requests the category URL with type 3, 2 or 1, and getTabCode returns the
 * stat code C14, C15 or C16.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.base.Contracts;
import core.mvp.list.BaseListPresenter;
import core.mvp.view.base.BaseRecyclerFragment;
import core.mvp.view.base.HttpViewPagerActivity;
import core.url.ApiUrls;

/**
 * @Description: 分类明细
 *
 */
public class CategoryDetailActivity extends HttpViewPagerActivity {

    public static void start(Context context, String category_id, String title, String vsfullfrom){
        Intent intent = new Intent(context, CategoryDetailActivity.class);
        intent.putExtra("category_detail_title", title);
        intent.putExtra("category_id", category_id);
        intent.putExtra("extra_vsfullfrom",vsfullfrom);
        // NEW_TASK lets callers start this screen from a non-activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        setFullFrom(intent.getStringExtra("extra_vsfullfrom"));
        super.onCreate(savedInstanceState);
        // Both title and theme color are applied after super.onCreate, which must have set up the
        // views they go into.
        setTitleText(intent.getStringExtra("category_detail_title"));
        setThemeColor(getResources().getColor(R.color.theme));
        setupTabs();
        setupViewPager();
    }

    @Override
    protected void setupTabs() {
        // Tab titles come from R.array.category_type, with tab 0 selected first.
        setTabs(R.array.category_type, 0);
    }

    @Override
    protected Fragment createFragment(int index,String title) {
        // The tab index is also used as the layout type, so tab 1 gets layout type 1.
        return new BaseRecyclerFragment.Builder().setLayoutType(index).setColumnCount(160).build();
    }

    @Override
    protected Contracts.Presenter createPresenter(int index,String title) {
        String categoryId = getIntent().getStringExtra("category_id");
        String url = null;
        // Index and type run in reverse: tab 0 gives 3 and tab 2 gives 1. Any other index leaves
        // url null.
        switch (index) {
            case 0:
                url = ApiUrls.getCategoryDetailUrl(categoryId, 3);
                break;
            case 1:
                url = ApiUrls.getCategoryDetailUrl(categoryId, 2);
                break;
            case 2:
                url = ApiUrls.getCategoryDetailUrl(categoryId, 1);
                break;
        }

        // These lists allow refresh and loading more pages, and each page is parsed as
        // VSCommonItem.
        Contracts.Presenter presenter = new BaseListPresenter
                .PresenterBuilder()
                .setUrl(url)
                .setRefreshable(true)
                .setLoadMoreEnabled(true)
                .setItemClass(VSCommonItem.class).build();
        return presenter;
    }

    @Override
    protected String getTabCode(int index) {
        // Returns null for any index outside 0 to 2.
        String event = null;

        if (index == 0){
            event = "C14";
        } else if(index == 1) {
            event = "C15";
        } else if(index == 2) {
            event = "C16";
        }
        return event;
    }
}
