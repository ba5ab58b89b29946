/*
 * Groups the download list roles. A model serves downloads grouped into sections and can refresh
 * or load more, a presenter switches loading on and off, and two views report empty, content and
 * page state.
 */
package core.mvp.view;

import android.support.v7.widget.RecyclerView;

import core.adapter.Section;
import core.mvp.ContextProvider;
import core.mvp.Model;
import core.mvp.Presenter;
import core.feature.download.item.DownloadItem;

import java.util.List;

public interface ListContract {
    /**
     * DownloadItem here is the one imported from core.feature.download.item, not
     * core.mvp.download.DownloadItem.
     */
    interface DownloadModel extends Model<ListItemView>{

        /**
         * Downloads come back grouped into sections of DownloadItem.
         */
        public List<Section<DownloadItem>> getDownloadList();

        void refresh();

        void loadMore();
    }

    interface ListPresenter extends Presenter<ListView2>{
        void showLoading();

        void hideLoading();
    }

    interface ListView2 extends ContextProvider {

        void showEmpty();

        void showContent();

        RecyclerView getRecyclerView();
    }

    //IView
    interface ListItemView extends ContextProvider{
        void showEmpty();

        void setPage(int page);
    }



}
