/*
 * Tabbed screen of app catalog lists. Each tab type gets a list fragment and a BaseListPresenter
 * that loads its own URL, with an optional VSListData.PostHandler. The base HttpViewPagerActivity
 * drives these calls, and initViews sets the title and theme color before loadPages.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.vshare.market.R;

import core.data.AppGameDataHandler;
import core.data.CategoryDataHandler;
import core.data.base.VSCommonItem;
import core.data.base.VSListData;
import core.mvp.base.Contracts;
import core.mvp.list.BaseListPresenter;
import core.mvp.view.base.BaseRecyclerFragment;
import core.mvp.view.base.HttpViewPagerActivity;

/**
 * 应用Activity.
 */
public class AppActivity extends HttpViewPagerActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, AppActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the value is already set when the base class's creation
        // code runs.
        setFullFrom("A3");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleRes(R.string.dock_app);
        setThemeColor(ContextCompat.getColor(getApplicationContext(), R.color.app_theme));
        loadPages();
    }

    @Override
    protected void setupTabs() {
        setTabs(R.array.app, 1);
    }

    @Override
    protected Fragment createFragment(int type, String tab) {
        // Every tab uses the same builder settings except its layout type.
        return new BaseRecyclerFragment.Builder().setLayoutType(type).setColumnCount(160).build();
    }

    @Override
    protected Contracts.Presenter createPresenter(int type, String tab) {
        String listUrl = null;
        VSListData.PostHandler postHandler = null;
        // Types 0 to 3 each pick a URL, and only types 1 and 3 add a post handler; any other type
        // leaves both null.
        switch (type) {
            case 0:
                listUrl = "https://api.catalog.example/api/rank/list/?group=app";
                break;
            case 1:
                listUrl = "https://api.catalog.example/api/bestselect/new/?pagemode=app";
                postHandler = new AppGameDataHandler();
                break;
            case 2:
                listUrl = "https://api.catalog.example/api/topic/list/?group=app";
                break;
            case 3:
                listUrl = "https://api.catalog.example/api/category/list/?group=app";
                postHandler = new CategoryDataHandler(this);
                break;
        }
        return new BaseListPresenter.PresenterBuilder().setLoadMoreEnabled(true).setUrl(listUrl)
                .setPostHandler(postHandler).setItemClass(VSCommonItem.class).build();
    }

    @Override
    protected String getTabCode(int pos) {
        String pageName = null;

        // Tab positions map to fixed page codes, not in numeric order; positions beyond 3 return
        // null.
        if (pos == 0) {
            pageName = "B4";
        } else if (pos == 1) {
            pageName = "B2";
        } else if (pos == 2) {
            pageName = "B3";
        } else if (pos == 3) {
            pageName = "B1";
        }
        return pageName;
    }
}
