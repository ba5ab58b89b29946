/*
 * Shows the app section as a tabbed pager: initTabs sets the tabs, and each tab position gets a
 * grid fragment from createFragment and a paged list request from createPresenter. The title, the
 * app theme colour and the source code "A3" are set during creation, the source code before
 * super.onCreate runs. getTabStatCode maps each tab position to its own statistics code.
 */
package core.android.business.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import core.android.business.ColorRes;
import core.android.business.SectionIds;
import core.android.business.StringRes;
import core.android.business.data.AppGameDataHandler;
import core.android.business.data.CategoryDataHandler;
import core.android.business.data.base.VSCommonItem;
import core.android.business.data.base.VSListData;
import core.android.business.mvp.builder.RequestBuilder;
import core.android.business.mvp.contract.Presenter;
import core.android.business.mvp.view.base.HttpViewPagerActivity;
import core.android.business.mvp.view.base.WallpaperFragmentBuilder;

public class AppActivity extends HttpViewPagerActivity {

    public static void launch(Context context) {
        // No new-task flag is added, so launch expects an activity context.
        context.startActivity(new Intent(context, AppActivity.class));
    }

    @Override
    protected Fragment createFragment(int position, String key) {
        // Every tab uses the same grid fragment with an item width of 160; only the position
        // differs.
        return new WallpaperFragmentBuilder().position(position).itemWidth(160).build();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleRes(StringRes.dock_app);
        setThemeColor(ContextCompat.getColor(getApplicationContext(), ColorRes.app_theme));
        applyThemeColor();
    }

    @Override
    protected Presenter createPresenter(int position, String key) {
        String url = null;
        VSListData.PostHandler pageHandler = null;
        // Positions 0 to 3 each choose their own list endpoint; only positions 1 and 3 also attach
        // a post handler. Any other position leaves url and pageHandler null, and both reach the
        // builder as null.
        switch (position) {
            case 0:
                url = "http://service.market.example/api/rank/list/?group=app";
                break;
            case 1:
                url = "http://service.market.example/api/bestselect/new/?pagemode=app";
                pageHandler = new AppGameDataHandler();
                break;
            case 2:
                url = "http://service.market.example/api/topic/list/?group=app";
                break;
            case 3:
                url = "http://service.market.example/api/category/list/?group=app";
                pageHandler = new CategoryDataHandler(this);
                break;
        }

        // Every tab loads further pages on demand and parses its items as VSCommonItem.
        return new RequestBuilder().loadMore(true).url(url).handler(pageHandler).itemClass(VSCommonItem.class).build();
    }

    @Override
    protected void initTabs() {
        setTabs(SectionIds.app, 1);
    }

    @Override
    protected String getTabStatCode(int position) {
        // Position 0 gives "B4" and position 3 gives "B1"; any position outside 0 to 3 returns
        // null.
        String name = null;
        if (0 == position) {
            name = "B4";
        } else if (1 == position) {
            name = "B2";
        } else if (2 == position) {
            name = "B3";
        } else if (3 == position) {
            name = "B1";
        }
        return name;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class creates
        // the activity.
        setVsFullFrom("A3");
        super.onCreate(savedInstanceState);
    }
}
