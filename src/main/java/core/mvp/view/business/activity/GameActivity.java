/*
 * Tabbed game section: HttpViewPagerActivity builds one page per entry of R.array.game and asks
 * this class, by tab index, for the page fragment, the presenter and a stats tab code. Indices 0
 * to 3 each map to a fixed list endpoint, and tabs 1 and 3 also get a post handler for the loaded
 * data. The switch, getTabCode and the order of R.array.game must stay aligned, since nothing ties
 * them together but the index.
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

public class GameActivity extends HttpViewPagerActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, GameActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate, so "A2" is set before any base setup runs.
        setFullFrom("A2");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleRes(R.string.dock_game);
        setThemeColor(ContextCompat.getColor(getApplicationContext(), R.color.game_theme));
        refreshTitlebar();
    }

    @Override
    protected void setupTabs() {
        setTabs(R.array.game, 1);
    }

    @Override
    protected Fragment createFragment(int position, String tabTitle) {
        // Layout type equals the tab index, so tab 2 gets layout type 2.
        return new BaseRecyclerFragment.Builder()
                .setLayoutType(position)
                .setColumnCount(160)
                .build();
    }

    @Override
    protected Contracts.Presenter createPresenter(int position, String tabTitle) {
        String url = null;
        VSListData.PostHandler postHandler = null;
        // An index outside 0 to 3 leaves url and postHandler null and still builds a presenter.
        switch (position) {
            case 0:
                url = "http://api.market.example/api/rank/list/?group=game";
                break;
            case 1:
                url = "http://api.market.example/api/bestselect/new/?pagemode=game";
                postHandler = new AppGameDataHandler();
                break;
            case 2:
                url = "http://api.market.example/api/topic/list/?group=game";
                break;
            case 3:
                url = "http://api.market.example/api/category/list/?group=game";
                postHandler = new CategoryDataHandler(this);
                break;
        }

        return new BaseListPresenter.PresenterBuilder()
                .setUrl(url)
                .setPostHandler(postHandler)
                .setItemClass(VSCommonItem.class)
                .build();
    }

    @Override
    protected String getTabCode(int position) {
        // Any other index has no tab code and returns null.
        if (position == 0) {
            return "B4";
        } else if (position == 1) {
            return "B2";
        } else if (position == 2) {
            return "B3";
        } else if (position == 3) {
            return "B1";
        }
        return null;
    }

}
