/*
 * Shows the advertisement list on one page. createPresenter builds a list presenter that pages the
 * advertisement endpoint starting from page 1 through a post handler. createFragment builds a
 * titled recycler fragment with the search and download buttons hidden.
 */
package core.mvp.view.business.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.vshare.market.R;

import core.data.AdvertisingDataHandler;
import core.data.base.VSCommonItem;
import core.mvp.base.BasePresenter;
import core.mvp.list.BaseListPresenter;
import core.mvp.view.base.SingleHttpFragmentActivity;
import core.mvp.view.base.TitlebarRecyclerFragment;

public class AdvertisingActivity
        extends SingleHttpFragmentActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, AdvertisingActivity.class);
        // CLEAR_TOP removes the activities above an existing instance; NEW_TASK allows the start
        // from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected <T extends BasePresenter<?>> T createPresenter() {
        AdvertisingDataHandler pageHandler = new AdvertisingDataHandler();
        // Paging starts at page 1 with load-more on and refresh off; items parse as VSCommonItem,
        // and the cast to T is unchecked.
        return (T) new BaseListPresenter.PresenterBuilder().setUrl("http://service.market.example/api/advertisement/new_page/")
                .setStartPage(1).setLoadMoreEnabled(true).setRefreshable(false).setItemClass(VSCommonItem.class)
                .setPostHandler(pageHandler).build();
    }

    @Override
    protected Fragment createFragment() {
        // The title and its colour come from resources, and the search and download actions are
        // hidden.
        return new TitlebarRecyclerFragment.TitlebarBuilder()
                .setShowSearch(false).setShowDownload(false).setTitle(getString(R.string.drawer_ads))
                .setTitleColor(ContextCompat.getColor(getApplicationContext(), R.color.wallpaper_theme))
                .build();
    }
}
