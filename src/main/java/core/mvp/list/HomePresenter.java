/*
 * Drives the home list screen on top of BaseListPresenter. Besides the list load flow, it rotates
 * search hint words every 8 seconds through a weakly held Handler and counts upgradable apps from
 * a background POST. It also decides when and how to offer a client update, and reports load
 * events and timing stats. Its model is a HotwordPresenter, later cast to
 * MainContract.MainPresenter, and its view is cast to MainContract.MainView for header widgets.
 * pause stops the hint rotation and resume restarts it, so rotation runs only between those calls.
 * Many steps swallow NullPointerException, which quietly skips the rest of that block.
 */
package core.mvp.list;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.squareup.otto.Subscribe;
import com.vshare.market.R;

import core.data.BestSelectDataHandler;
import core.data.ClientUpdateInfo;
import core.data.CommonBase;
import core.data.SearchRecommendationLoader;
import core.data.UpdateData;
import core.data.UpdateItem;
import core.data.base.VSCommonItem;
import core.data.base.VSListData;
import core.event.KeyValue;
import core.feature.audio.AudioPlayer;
import core.feature.audio.PlaybackUiNotifier;
import core.feature.download.DownloadManager2;
import core.feature.stats.EventReporter;
import core.feature.stats.ExceptionReporter;
import core.feature.stats.SimpleStatReporter;
import core.feature.stats.StatConfig;
import core.feature.stats.StatEventStore;
import core.global.AppConfig;
import core.global.AppConfig2;
import core.global.HttpClient;
import core.global.Logger;
import core.mvp.base.BaseModel;
import core.mvp.base.BasePresenter.State;
import core.mvp.base.ThreadUtils;
import core.mvp.presenter.HotwordPresenter;
import core.mvp.view.MainContract;
import core.mvp.viewhelper.ViewHelper;
import core.preference.VSPref;
import core.url.ApiUrls;
import core.util.NetworkUtils;
import core.util.PrefsUtils;
import core.util.TimeFormatter;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;

public class HomePresenter extends BaseListPresenter<VSListData<?>> implements MainContract.BaseView, MainContract.BasePresenter {

    /**
     * Advanced modulo the hotword count before showing, so the first hint shown is index 1.
     * Example with 3 words: 0 becomes 1, 1 becomes 2, 2 becomes 0; with 1 word it stays 0.
     */
    private int bannerIndex = 0;

    /**
     * Flipped by toggleUserNameEdit and cleared by resetUserNameEdit.
     */
    private boolean editMode = false;
    /**
     * Set by pauseRefresh and cleared by resumeRefresh; rotateBanner does nothing while it is
     * true.
     */
    private boolean paused = false;
    /**
     * Message 291 on this handler triggers scheduleBannerRotation.
     */
    private BannerHandler handler = new BannerHandler(this);

    /**
     * Limits the timing stats to one report per presenter instance.
     */
    private boolean durationReported = false;
    /**
     * Created in onCreate after super, so the adapter exists. pause, stop, onItemRangeChanged and
     * onLoadSuccess null-check it, so they do nothing with it before onCreate.
     */
    private PlaybackUiNotifier impressionTracker = null;

    /**
     * Private, so instances come from HomePresenterFactory.build.
     */
    private HomePresenter(PresenterBuilder presentBuilder) {
        super(presentBuilder);
    }

    /**
     * super.onCreate builds the adapter and starts the first load before the tracker is attached
     * to that adapter. If loadInitialData throws NullPointerException, the upgrade check and
     * download resume are skipped.
     */
    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        impressionTracker = new PlaybackUiNotifier(context, getAdapter());
        MainContract.MainPresenter presenter = (MainContract.MainPresenter) getModel();

        try {
            presenter.loadInitialData();
            checkAppUpgrades();

            boolean isConnected = NetworkUtils.isConnected(context);
            boolean onlyWifiDownload = VSPref.getBoolean(context, "ONLY_WIFI_DOWNLOAD");
            // Stopped and failed downloads are resumed on Wi-Fi, or on any connection when
            // "ONLY_WIFI_DOWNLOAD" is off. When offline it is left untouched.
            if (NetworkUtils.isWifiConnected(context) || (isConnected && !onlyWifiDownload)) {
                DownloadManager2.getInstance().resumeAllDownload();
            }
        } catch (NullPointerException ne) {
        }
    }

    /**
     * Maps the adapter position to a data position, since initView installs a header view in the
     * adapter. For an in-range item with css 1010, it stamps vsFullFrom and plays the
     * PlaybackSource stored in the clicked view's R.id.tag_info tag, passing the adapter position.
     */
    @Override
    public void onItemClick(View view, int position, int viewType) {
        super.onItemClick(view, position, viewType);

        int pos = getAdapter().toDataPosition(position);

        VSListData data = (VSListData) getModel().getModel();

        if (pos < data.list.size()) {
            VSCommonItem it = (VSCommonItem) data.list.get(pos);
            if (it != null && it.css == 1010) {
                it.vsFullFrom = AppConfig.getInstance().getFullFrom();
                AudioPlayer.PlaybackSource item = (AudioPlayer.PlaybackSource) view.getTag(R.id.tag_info);
                impressionTracker.play(item, position);
            }
            try {
                getView().getRecyclerView().scrollBy(0, 0);
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Same two build steps as the base, but returns a HotwordPresenter; the rest of this class
     * casts getModel() to MainContract.MainPresenter.
     */
    @Override
    protected BaseModel createModel() {
        core.mvp.presenter2.ListPresenter requestParams = buildRequestParams();
        VSListData itemListData = buildListData();
        return new HotwordPresenter(itemListData, requestParams);
    }

    /**
     * Stops the tracker first, then stops hint rotation and the gallery auto-scroll.
     */
    @Override
    public void pause() {
        super.pause();
        if (impressionTracker != null) {
            impressionTracker.stop();
        }
        try {
            // Stops banner rotation before the gallery auto-scroll is paused, so no queued message
            // fires while paused.
            pauseRefresh();
            ((MainContract.MainView) getView()).pauseGalleryAutoScroll();
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (impressionTracker != null) {
            impressionTracker.stop();
        }
    }

    /**
     * The base resets the adapter mode to 0 and redraws; the tracker is stopped because the rows
     * are rebound.
     */
    @Override
    public void onItemRangeChanged(int start, int count) {
        super.onItemRangeChanged(start, count);
        if (impressionTracker != null) {
            impressionTracker.stop();
        }
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending message of this handler, including
     * queued 291 messages.
     */
    private void pauseRefresh() {
        paused = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Resume work in order: a once-per-day stats upload on Wi-Fi, restart of hint rotation, a
     * throttled client update check, gallery auto-scroll, then fresh usage and update figures.
     */
    @Override
    public void resume() {
        super.resume();
        try {
            MainContract.MainView header = (MainContract.MainView) getView();
            MainContract.MainPresenter presenter = (MainContract.MainPresenter) getModel();

            // The stored value is a day-of-year number. Example: stored "45", today 46 on Wi-Fi
            // uploads and stores "46". On mobile data nothing is stored, so a later Wi-Fi resume
            // that day still uploads. A year apart, the same day number skips the upload.
            String last_upload_date = PrefsUtils.getString(getActivityContext(), "last_upload_date");
            String current_date = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
            if (NetworkUtils.isWifiConnected(getApplicationContext()) &&
                    current_date != null && !current_date.equals(last_upload_date)) {
                StatEventStore.uploadPending(getApplicationContext());
                PrefsUtils.putString(getActivityContext(), "last_upload_date",
                        current_date);
            }
            // Queues the first rotation message before the update check, so rotation restarts even
            // if a later step throws.
            resumeRefresh();
            // saveUpdateShowTime(false) records now as the last show time, so the next check
            // waits a full AppConfig2.homeUpdateInterval.
            if (isUpdateAllowed()) {
                saveUpdateShowTime(false);
                presenter.checkClientUpdate();
            }
            if (header != null) {
                header.resumeGalleryAutoScroll();
            }
            refreshUsedPercents();
            refreshUpdateCount();
        } catch (NullPointerException e) {
        }
    }

    /**
     * POSTs device info to the upgrade list URL without cache. On success, parsing and counting
     * run on a background thread, the count is stored in CommonBase, and refreshUpdateCount then
     * runs on the UI thread. Failures are ignored, leaving the stored count unchanged.
     */
    private void checkAppUpgrades() {
        UpdateData updateData = (UpdateData) new UpdateData.Builder().setItemClass(UpdateItem.class).build();
        HttpClient.Callback callback = new HttpClient.Callback() {

            @Override
            public void onSuccess(final String response) {
                ThreadUtils.getInstance().runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        // Counts items whose css is 2020. Example: items with css 2020, 1 and 2020
                        // give 2. If counting throws partway, the count reached so far is still
                        // stored.
                        int upgradeCount = 0;
                        updateData.parse(response);
                        try {
                            if (updateData.list.size() > 0) {
                                for (int i = 0; i < updateData.list.size(); i++) {
                                    UpdateItem item = (UpdateItem) updateData.list.get(i);
                                    if (item.css == 2020) {
                                        upgradeCount++;
                                    }
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                        CommonBase.getInstance().setUserAppUpgrades(upgradeCount);
                        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshUpdateCount();
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(String errorInfo) {
                // do nothing
            }
        };
        String reqUrl = ApiUrls.getUpgradeListUrl(getApplicationContext());
        HashMap<String, String> param = ApiUrls.getDeviceInfo(getApplicationContext());
        HttpClient.getInstance().newPostRequest().setCacheMode(HttpClient.CacheMode.NoCache).setUrl(reqUrl).setParams(param).setCallback(callback).execute();
    }

    /**
     * Posts one 291 message after 8000 ms without removing existing ones. Calling it twice can
     * queue two, but the first to fire makes rotateBanner clear the rest and post one.
     */
    private void resumeRefresh() {
        paused = false;
        handler.sendEmptyMessageDelayed(291, 8000L);
    }

    /**
     * Continues the rotation chain at the fixed 8000 ms interval.
     */
    private void scheduleBannerRotation() {
        rotateBanner(8000L);
    }

    /**
     * Clears the handler and re-posts 291 before reading hotwords, so exactly one message is
     * pending afterwards. The chain keeps ticking even when there are no hotwords to show.
     */
    private void rotateBanner(long interval) {
        try {
            if (!paused) {
                MainContract.MainView header = (MainContract.MainView) getView();
                MainContract.MainPresenter presenter = (MainContract.MainPresenter) getModel();

                handler.removeCallbacksAndMessages(null);
                handler.sendEmptyMessageDelayed(291, interval);
                String[] hotwords = presenter.getHotwords();
                if (hotwords != null && hotwords.length > 0) {
                    bannerIndex = (bannerIndex + 1) % hotwords.length;
                    header.showHint(hotwords[bannerIndex]);
                }
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Stops all downloads, flushes stat events, clears FIRST_START and destroys the recommendation
     * loader before the base detaches the view.
     */
    @Override
    public void detachView() {
        DownloadManager2.getInstance().stopAllDownload();

        StatEventStore.flushEvents(getApplicationContext());

        VSPref.set(getApplicationContext(), "FIRST_START", false);
        SearchRecommendationLoader.getInstance().onDestroy();

        super.detachView();
    }

    /**
     * Otto subscriber: forwards a KeyValue event to ExceptionReporter with second before first;
     * null events are ignored.
     */
    @Subscribe
    public void getNetErrorEvent(KeyValue event) {
        if (event != null) {
            ExceptionReporter.reportException(getApplicationContext(),
                    event.second, event.first, "");
        }
    }

    /**
     * With no update info, or no update available, it records -1 as the show time, as
     * onUpdateSkipped does.
     */
    public void handleClientUpdate(ClientUpdateInfo updateInfo) {
        if (updateInfo != null && updateInfo.isUpdate) {   // 可更新
            int showType = getUpdateShowType();
            Logger.log(TAG, TAG + "->onSuccess() showType = " + showType);
            showClientUpdate(showType, updateInfo);
        } else {
            saveUpdateShowTime(true);
        }
    }

    public void onUpdateSkipped(String error) {
        saveUpdateShowTime(true);
    }

    /**
     * Writes lastTimeShowUpdateInHome, the key isUpdateAllowed passes to TimeFormatter.isExpired.
     */
    private void saveUpdateShowTime(boolean isOwnSetting) {
        try {
            Logger.log(TAG, TAG + "->saveShowUpdateTime()");
            // Stores -1 when the user dismissed or no update exists, and the current time
            // otherwise. How -1 is treated is up to TimeFormatter.isExpired.
            long lastShowTime = isOwnSetting ? -1 : System.currentTimeMillis();
            PrefsUtils.putLong(getApplicationContext(), "lastTimeShowUpdateInHome", lastShowTime);
        } catch (NullPointerException e) {
        }
    }

    private boolean isUpdateAllowed() {
        boolean isUpdateAllowed = TimeFormatter.isExpired(
                getApplicationContext(), "lastTimeShowUpdateInHome", AppConfig2.homeUpdateInterval);
        Logger.log(TAG, TAG + "->isAllowedToUpdate() " + isUpdateAllowed);
        return isUpdateAllowed;
    }

    /**
     * Reads a show count that nothing in this class writes. Counts 0 to 2 give 0, and 3 or more
     * give 1. Example: 3 leads showClientUpdate to call showUpdate instead of showUpdateDialog.
     */
    private int getUpdateShowType() {
        int showTimesCount = PrefsUtils.getInt(getApplicationContext(), "clientUpdateDialogShowTimeCount", 0);
        if (showTimesCount >= 3) {
            return 1;
        }
        return 0;
    }

    /**
     * Type 0 shows the dialog and type 1 calls showUpdate; any other type shows nothing.
     */
    private void showClientUpdate(int showType, ClientUpdateInfo updateInfo) {
        Logger.log(TAG, TAG + "->showClientUpdate() type = " + showType);
        try {
            MainContract.MainView home = (MainContract.MainView) getView();

            switch (showType) {
                case 0:
                    home.showUpdateDialog(updateInfo);
                    break;
                case 1:
                    home.showUpdate(updateInfo);
                    break;
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Reads the state before super starts the load. E000D3 is sent only when loadMode is 3 and
     * that state is Idle or one of the three failed states. super.requestLoad runs in every case.
     */
    @Override
    public void requestLoad(int loadMode) {
        State state = getState();
        if (state == State.Idle || state == State.LoadDataFailed ||
                state == State.LoadMoreFailed || state == State.RefreshFailed ||
                (state == State.Refresh && loadMode == 0)) {
            if (loadMode == 3) {
                EventReporter.sendEvent(getActivityContext(), "E000D3", null);
            }
        }
        super.requestLoad(loadMode);
    }

    /**
     * Rebinds header clicks after each success, since the header items come from the model's post
     * handler. Tracker playback is stopped unless the mode is 3.
     */
    @Override
    public void onLoadSuccess(int loadMode) {
        super.onLoadSuccess(loadMode);
        bindHeaderClicks();

        if (impressionTracker != null && loadMode != 3) {
            impressionTracker.stop();
        }

        try {
            if (loadMode == 1) {
                EventReporter.sendEvent(getActivityContext(), "E000D1", null);
            }
            VSListData listData = (VSListData) ((MainContract.MainPresenter) getModel()).getModel();
            int req_duration = (int) listData.getRequestDuration();
            int parse_duration = (int) listData.getRequestParseDuration();
            int post_duration = (int) listData.getParseDuration();

            // Stats are sent once, on the first mode-1 success where all three durations are
            // positive. Example: 120, 30 and 15 report D1=120, D0=30 and D2=15; later successes
            // report nothing. Each duration is cast from long to int.
            if (req_duration > 0 && parse_duration > 0 && post_duration > 0) {
                if (!durationReported && loadMode == 1) {
                    SimpleStatReporter.reportSimpleCount(getApplicationContext(), "D1", req_duration);
                    SimpleStatReporter.reportSimpleCount(getApplicationContext(), "D0", parse_duration);
                    SimpleStatReporter.reportSimpleCount(getApplicationContext(), "D2", post_duration);
                    durationReported = true;
                }
            }
        } catch (Exception e) {
            // ignoring
        }
    }

    /**
     * Takes the model's post handler as a BestSelectDataHandler and feeds the gallery the items of
     * the first header entry. The click listener captures that first entry, so every gallery click
     * checks its css and view_type, reports the matching event, then calls super.onClick. The
     * icons view gets a plain listener on each call, even when headerList is empty.
     */
    private void bindHeaderClicks() {
        try {
            final MainContract.MainView view = (MainContract.MainView) getView();
            MainContract.MainPresenter model = (MainContract.MainPresenter) getModel();
            BestSelectDataHandler handler = (BestSelectDataHandler) model.getModel().getPostHandler();
            if (handler.headerList != null && handler.headerList.size() > 0) {
                final VSCommonItem it = handler.headerList.get(0);
                view.getGalleryView().setItems(handler.headerList.get(0).items, new ViewHelper.ItemClickListener() {
                    @Override
                    public void onClick(View itemView) {
                        if (it.css == 1001) {
                            if (TextUtils.equals("ads", it.view_type)) {
                                EventReporter.sendEvent(itemView.getContext(), "E000D4", null);
                            }
                        } else if (it.css == 2003) {
                            EventReporter.sendEvent(itemView.getContext(), "AGT001", null);
                        } else if (it.css == 1009 && TextUtils.equals("wallpaper_banner", it.view_type)) {
                            EventReporter.sendEvent(itemView.getContext(), "HBW001", null);
                        }
                        super.onClick(itemView);
                    }
                }, null, null);
            }
            view.getIconsView().setOnItemClickListener(new ViewHelper.ItemClickListener());
        } catch (NullPointerException done) {
        } catch (Exception exception) {
        }
    }

    /**
     * The base already sets adapter mode 1; here E000D2 carries errorMsg and is sent only for mode
     * 1.
     */
    @Override
    public void onLoadError(int loadMode, String errorMsg) {
        super.onLoadError(loadMode, errorMsg);
        try {
            if (loadMode == 1) {
                EventReporter.sendEvent(getActivityContext(), "E000D2", errorMsg);
            }
            updateAdapterState(1);
        } catch (Exception e) {
            // ignoring
        }
    }

    /**
     * Logs the toggle and flips editMode; editing starts only when the flag turns on. The current
     * user name is saved under USER_NAME on every toggle. Nothing here catches exceptions.
     */
    @Override
    public void toggleUserNameEdit(String fullFrom) {
        StatEventStore.logEvent(getActivityContext(), "C2", "E1", fullFrom);

        editMode = !editMode;
        MainContract.MainView header = (MainContract.MainView) getView();
        header.setUserNameEditable(editMode);
        if (editMode) {
            header.startUserNameEdit();
        }
        ((MainContract.MainPresenter) getModel()).setPreference(getActivityContext(), "USER_NAME", header.getUserName());
    }

    /**
     * requestCode and requestCodeOK are not checked, so any result carrying a data URI is taken as
     * a picked image. The cursor is closed in finally, including on the early return. The path is
     * saved under USER_HEAD_PIC before it is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int requestCodeOK, Intent data) {
        // A result without data, or whose query yields no row, is ignored.
        if (data == null || data.getData() == null) {
            return;
        }
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getActivityContext().getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        if (cursor == null) {
            return;
        }
        String picturePath;
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }

        VSPref.set(getActivityContext(), "USER_HEAD_PIC", picturePath);
        try {
            ((MainContract.MainView) getView()).showHeadPicture(picturePath);
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void logMenuClick(String category) {
        StatEventStore.logEvent(getApplicationContext(),
                "A6", "E1", category);
    }

    /**
     * Sets editability directly from the argument.
     */
    @Override
    public void resetUserNameEdit(boolean editable) {
        ((MainContract.MainView) getView()).setUserNameEditable(editable);
        // Resets the toggle, so the next toggleUserNameEdit call sets editMode to true.
        editMode = false;
    }

    /**
     * super runs first so the layout manager and adapter exist before the header view is installed
     * in the adapter. The two refresh calls sit outside the try, so they run even if the header
     * block failed partway.
     */
    @Override
    protected void initView() {
        super.initView();

        getState();
        try {
            MainContract.MainView header = (MainContract.MainView) getView();
            MainContract.MainPresenter model = (MainContract.MainPresenter) getModel();
            header.showHeadPicture(model.getPreference(getActivityContext(), "USER_HEAD_PIC"));

            header.showMemoryUsedPercent(model.getMemoryUsedPercent(getActivityContext()));
            header.showStorageUsedPercent(model.getStorageUsedPercent());

            header.showUpdateCount(getUpgradeCount());
            header.checkAndShowInstallMustDialog();
            View topView = header.getHeaderView();
            getAdapter().setHeaderView(topView);
            this.bindHeaderClicks();
        } catch (NullPointerException e) {
            // ignoring
        }
        refreshUpdateCount();
        refreshUsedPercents();
    }

    /**
     * Also called on the UI thread by the checkAppUpgrades callback once the new count is stored.
     */
    private void refreshUpdateCount() {
        try {
            MainContract.MainView header = (MainContract.MainView) getView();
            header.showUpdateCount(getUpgradeCount());
        } catch (NullPointerException e) {
            // ignoring
        }
    }

    /**
     * The casts run outside the try; only failures while showing the figures are swallowed.
     */
    private void refreshUsedPercents() {
        MainContract.MainView header = (MainContract.MainView) getView();
        MainContract.MainPresenter model = (MainContract.MainPresenter) getModel();

        try {
            header.showMemoryUsedPercent(model.getMemoryUsedPercent(getActivityContext()));
            header.showStorageUsedPercent(model.getStorageUsedPercent());
        } catch (NullPointerException e) {
            // ignoring
        }
    }

    /**
     * Delegates to the model without a null check; its callers in this class catch
     * NullPointerException.
     */
    public int getUpgradeCount() {
        MainContract.MainPresenter model = (MainContract.MainPresenter) getModel();
        return model.getUpgradeCount();
    }

    /**
     * Returns early when the COUNTRY preference equals StatConfig.userToken; two nulls count as
     * equal. Example: the token is the old value and the preference has a new one, so the token is
     * updated, the header shows the error and language-changed state and closes drawers, and
     * requestLoad(0) reloads the list.
     */
    @Override
    public void reloadIfCountryChanged() {
        String country = VSPref.getString(getActivityContext(), "COUNTRY");
        if (TextUtils.equals(country, StatConfig.userToken)) return;

        StatConfig.userToken = country;
        try {
            MainContract.MainView header = (MainContract.MainView) getView();
            header.showError();
            header.closeDrawers();
            header.showLanguageChanged();
        } catch (NullPointerException e) {
        }

        requestLoad(0);
    }

    /**
     * Builder whose build returns a HomePresenter, the only way to call its private constructor
     * from outside.
     */
    public static class HomePresenterFactory extends BaseListPresenter.PresenterBuilder {

        @Override
        public BaseListPresenter build() {
            return new HomePresenter(this);
        }
    }

    /**
     * Static and holding the presenter weakly, so queued delayed messages do not keep it alive.
     * Once it is collected, get() returns null and the caught NullPointerException drops the
     * message.
     */
    private static class BannerHandler extends Handler {
        private WeakReference<HomePresenter> presenterRef;

        public BannerHandler(HomePresenter presenter) {
            presenterRef = new WeakReference<HomePresenter>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Only message 291 is acted on; any other what value is ignored.
                if (msg.what == 291) {
                    presenterRef.get().scheduleBannerRotation();
                }
            } catch (NullPointerException e) {
            }
        }
    }
}
