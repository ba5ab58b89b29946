/*
 * Groups the download screen's MVP roles into marker interfaces that tie presenter and view to the
 * shared Contracts types. The download view shows an item's icon, title, rating, size, total count
 * and progress, and reports removal, completion, messages, warnings and errors.
 */
package core.mvp.view;

import core.data.base.VSCommonItem;

public interface DownloadContract {
    interface BasePresenter extends core.mvp.base.Contracts.ModelCallback {
    }

    interface BaseView extends core.mvp.base.Contracts.Presenter {
    }
    //IView
    interface DownloadView extends core.mvp.base.Contracts.View2{

        public void removeItem(VSCommonItem item);
        public void setProgress(float progress);
        public void showName(String name);
        public void showItem(VSCommonItem item);
        /**
         * Takes an item's objid rather than message text, unlike showMessage and showWarning.
         */
        public void showError(String objid);

        public void showFinished();


        public void showMessage(String message);

        public void showWarning(String message);

        public void setItem(VSCommonItem item);
        public void showIcon(String icon);
        public void showTitle(String title);
        public void showRating(float rating);
        public void showTotalCount(String totalCount);
        public void showSize(String size);
    }

}
