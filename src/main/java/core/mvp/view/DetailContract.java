/*
 * Groups the detail-screen MVP roles into marker interfaces that tie presenter and view to the
 * shared Contracts types. The detail view shows a URL, subtitle, hint and header and takes a
 * column count.
 */
package core.mvp.view;

import android.view.View;

import core.mvp.base.Contracts;

public interface DetailContract {

    interface BasePresenter extends Contracts.ModelCallback {}

    interface BaseView extends Contracts.Presenter {}

    interface DetailView extends Contracts.View2 {

        void setUrl(String url);

        void setColumnCount(int columnCount);

        void setSubtitle(String subtitle);

        View getHeader();

        void setHint(String hint);
    }
}
