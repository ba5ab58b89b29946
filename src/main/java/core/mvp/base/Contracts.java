/*
 * Groups the interfaces linking a list screen's view, presenter and model: the presenter requests
 * loads by type, the model reports results and item changes through ModelCallback, and View2
 * exposes the RecyclerView and the loading, empty, error, load-more and content states to show.
 */
package core.mvp.base;

import android.support.v7.widget.RecyclerView;

import core.mvp.ContextProvider;

/**
 * 契约类。
 */
public interface Contracts {

    interface Presenter extends core.mvp.Presenter<View2> {
        void requestLoad(int type);

        /* Presenter提供的生命周期函数 */
        void resume();

        void pause();

        // 判断是否有更多的数据
        boolean hasMore();
    }

    interface Model<DataType extends ListModel> extends core.mvp.Model<ModelCallback> {
        DataType getModel();

        ModelStrategy<DataType> getStrategy();
    }

    /**
     * 数据加载成功或者失败的时候所回调的界面
     */
    interface ModelCallback extends ContextProvider {
        void onLoadSuccess(int type);

        void onLoadError(int type, String info);

        /**
         * Positions are adapter positions, as stored on items by ItemAdapter.bindItem.
         */
        void onItemChanged(int position);

        void onItemRangeChanged(int positionStart, int itemCount);
    }

    interface View2 extends ContextProvider {

        RecyclerView getRecyclerView();

        void setLayoutType(int type);

        void showLoading();

        void hideLoading();

        void showEmpty();

        void hideEmpty();

        void showError();

        void hideError();

        void showLoadMore();

        void hideLoadMore();

        void showContent();

        void setRefreshable(boolean refreshable);
    }
}
