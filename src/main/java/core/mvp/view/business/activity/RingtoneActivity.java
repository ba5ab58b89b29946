/*
 * Tabbed ringtone section: HttpViewPagerActivity creates one page per entry of R.array.ringtone,
 * and this class supplies the fragment, presenter and stats tab code for each index. Tab 0 lists
 * VSCommonItem entries with its own column count and layout, while tabs 1 and 2 use ListPresenter
 * with DownloadVSItem rows. The URL switch, the presenter branches and getTabCode must follow the
 * same tab order.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.vshare.market.R;

import core.data.base.VSCommonItem;
import core.mvp.base.Contracts;
import core.mvp.download.DownloadVSItem;
import core.mvp.list.BaseListPresenter;
import core.mvp.list.ListPresenter;
import core.mvp.view.base.BaseRecyclerFragment;
import core.mvp.view.base.HttpViewPagerActivity;

public class RingtoneActivity extends HttpViewPagerActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, RingtoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate, so "A5" is set before base setup.
        setFullFrom("A5");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleRes(R.string.dock_ringtone);
        setThemeColor(getResources().getColor(R.color.ringtone_theme));
        refreshTitlebar();
    }

    @Override
    protected void setupTabs() {
        setTabs(R.array.ringtone, 1);
    }

    @Override
    protected Fragment createFragment(int position, String tabTitle) {
        // The fragment's layout type follows the tab index.
        return new BaseRecyclerFragment.Builder()
                .setLayoutType(position)
                .setColumnCount(160)
                .build();
    }

    @Override
    protected Contracts.Presenter createPresenter(int position, String tabTitle) {
        String url = null;
        switch (position) {
            case 0:
                url = "http://api.market.example/api/music/category/?group=ringtone";
                break;
            case 1:
                url = "http://api.market.example/api/music/mode/?module=rank&group=ringtone";
                break;
            case 2:
                url = "http://api.market.example/api/music/topic/?group=ringtone";
                break;
        }

        BaseListPresenter presenter = null;
        // Only tab 0 sets column count 2 and layout type 2 on the presenter; tabs 1 and 2 share
        // one builder chain and differ only in URL. ListPresenter fits the BaseListPresenter
        // variable, so it is a subclass.
        if (position == 0) {
            presenter = new BaseListPresenter.PresenterBuilder()
                    .setUrl(url)
                    .setItemClass(VSCommonItem.class)
                    .setLoadMoreEnabled(true)
                    .setColumnCount(2)
                    .setLayoutType(2)
                    .build();
        } else if (position == 1) {
            presenter = new ListPresenter.ListPresenterFactory()
                    .setUrl(url)
                    .setItemClass(DownloadVSItem.class)
                    .setLoadMoreEnabled(true)
                    .build();
        } else if (position == 2) {
            presenter = new ListPresenter.ListPresenterFactory()
                    .setUrl(url)
                    .setItemClass(DownloadVSItem.class)
                    .setLoadMoreEnabled(true)
                    .build();
        }

        // Null for any index outside 0 to 2.
        return presenter;
    }

    @Override
    protected String getTabCode(int position) {
        // Codes do not follow index order: tab 0 is B1, tab 1 B3, tab 2 B4; other indices return
        // null.
        if (position == 0) {
            return "B1";
        } else if (position == 1) {
            return "B3";
        } else if (position == 2) {
            return "B4";
        }
        return null;
    }

}
