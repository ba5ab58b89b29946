/*
 * Defines the main screen's roles. A model over VSListData supplies hot words, client updates,
 * preferences, storage and memory use and the upgrade count. A presenter handles country reloads,
 * user-name editing, activity results and menu logging. A view shows those readings, the update
 * dialogs, the header and the gallery and icon sections.
 */
package core.mvp.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import core.data.ClientUpdateInfo;
import core.data.base.VSListData;
import core.mvp.base.Contracts;
import core.viewV2.BestGalleryView;
import core.viewV2.BestSelectIconsView;

public interface MainContract {

    /**
     * HotwordPresenter implements this. getHotwords may return null until a word list parses, and
     * checkClientUpdate gives its answer later through the presenter, not as a return value.
     */
    interface MainPresenter extends Contracts.Model<VSListData> {

        void checkClientUpdate();

        String getPreference(Context context, String key);

        void setPreference(Context context, String key, String value);

        int getStorageUsedPercent();

        int getMemoryUsedPercent(Context context);

        String[] getHotwords();

        int getUpgradeCount();

        /**
         * In HotwordPresenter, this reads the first-start preference through the attached
         * presenter before starting background work, so a presenter must already be attached.
         */
        void loadInitialData();
    }

    interface BasePresenter extends Contracts.Presenter {

        void reloadIfCountryChanged();

        void resetUserNameEdit(boolean editable);

        void onActivityResult(int requestCode, int resultCode, Intent intent);

        void toggleUserNameEdit(String fullFrom);

        void logMenuClick(String category);
    }

    interface BaseView extends Contracts.ModelCallback {}
    //IView
    interface MainView extends Contracts.View2 {

        void showUpdateCount(int count);

        View getHeaderView();

        void showStorageUsedPercent(int percent);

        void setUserNameEditable(boolean editable);

        void checkAndShowInstallMustDialog();

        void showHeadPicture(String picturePath);

        void showUpdateDialog(ClientUpdateInfo info);

        void showMemoryUsedPercent(int percent);

        BestGalleryView getGalleryView();

        void startUserNameEdit();


        String getUserName();

        BestSelectIconsView getIconsView();

        void pauseGalleryAutoScroll();

        void resumeGalleryAutoScroll();

        void closeDrawers();

        void showLanguageChanged();

        void showHint(String message);

        void showUpdate(ClientUpdateInfo info);
    }
}
