/*
 * Defines two home-screen pairs. A list presenter drives a view that exposes its RecyclerView and
 * empty view and switches list and progress visibility. A content model drives a view that
 * switches between loading, empty, error and content states.
 */
package core.mvp.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import core.mvp.ContextProvider;
import core.mvp.Model;
import core.mvp.Presenter;

public interface HomeContract {

    interface ListPresenter extends Presenter<ListItemView> {

        void showContent();
    }

    //IView
    interface ListItemView extends ContextProvider {

        void showTitle(String title);

        RecyclerView getRecyclerView();

        View getEmptyView();

        void showList();

        void hideList();

        void showProgress();

        void hideProgress();
    }

    /**
     * getData's return type is chosen by the caller and is not checked here, so a wrong type only
     * fails where the result is used.
     */
    interface ContentModel extends Model<ListView2> {

        void onRefresh();

        void onRetry();

        int getPosition();

        <T> T getData();

        void onComplete();

        long getDuration();
    }

    interface ListView2 extends ContextProvider {

        void setState(int state);

        void showEmpty();

        void showError();

        void showLoading();

        void hideLoading();

        void showContent();
    }
}
