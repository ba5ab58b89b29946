/*
 * Shows the menu that opens when the floating ball is tapped. While the menu is up it broadcasts a
 * hide action, and on any dismissal it broadcasts the matching show action. Each menu entry sends
 * a stat event, opens its screen and then dismisses the dialog, so onDismiss runs after every
 * choice as well as after back or outside touches. Most entries go through launchWithHome, which
 * places the home screen under the chosen screen.
 */
package core.feature.floatingwindow.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.e.b.b_2;
import com.vshare.market.R;

import core.feature.stats.EventReporter;
import core.feature.stats.SimpleStatReporter;
import core.mvp.view.business.activity.CleanActivity;
import core.mvp.view.business.activity.HomeActivity;
import core.mvp.view.business.activity.SearchActivity;
import core.mvp.view.business.activity.SettingActivity;
import core.mvp.view.business.activity.UninstallActivity;
import core.mvp.view.business.activity.UpdateActivity;
import core.mvp.view.business.activity.WallpaperActivity;
import core.preference.VSPref;

public class FloatingMenuDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    private View titleView = null;
    private View settingButton = null;
    private View searchBar = null;
    private View appUpdateContainer = null;
    private View cleanUpContainer = null;
    private View wallpaperContainer = null;
    private View uninstallContainer = null;
    /**
     * Assigned only when the first-click flag is set; otherwise it stays null.
     */
    private View viewStub = null;

    public FloatingMenuDialog(Context context) {
        super(context, R.style.transparent_dialog_style);
        // The layout must be set before bindViews, because findViewById only finds views in the
        // inflated content. bindViews must also run before setListeners, which dereferences every
        // bound view.
        setContentView(R.layout.floating_window_layout);
        bindViews();
        // The hint appears each time the menu opens until the flag is cleared, and only
        // openWallpaper clears it.
        showFirstClickHint();
        setListeners();
        sendHideBroadcast();

        /**
         * 获取点击悬浮球统计
         */
        SimpleStatReporter.reportSimpleEvent(context, "C0");

        b_2.b(context);

        EventReporter.sendEvent(getContext(), "V_A_FLOATING_CLICK", null);
    }

    private void sendHideBroadcast() {
        Intent intent = new Intent();
        intent.setAction("core.android.business.feature.floatingwindow.service.hideFloatingView");
        getContext().sendBroadcast(intent);
    }

    private void sendShowBroadcast() {
        Intent intent = new Intent();
        intent.setAction("core.android.business.feature.floatingwindow.service.showFloatingView");
        getContext().sendBroadcast(intent);
    }

    private void bindViews() {
        titleView = findViewById(R.id.titleView);
        settingButton = findViewById(R.id.setting_button);
        appUpdateContainer = findViewById(R.id.app_update_container);
        cleanUpContainer = findViewById(R.id.clean_up_container);
        wallpaperContainer = findViewById(R.id.wallpaper_container);
        uninstallContainer = findViewById(R.id.uninstall_container);
        searchBar = findViewById(R.id.search_bar);
    }

    private void setListeners() {
        titleView.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        appUpdateContainer.setOnClickListener(this);
        cleanUpContainer.setOnClickListener(this);
        wallpaperContainer.setOnClickListener(this);
        uninstallContainer.setOnClickListener(this);
        searchBar.setOnClickListener(this);
        // Registered here so that any dismissal, not just a menu choice, sends the show broadcast
        // in onDismiss.
        setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        // An id that matches no branch still reaches dismiss() below, so any click closes the
        // menu.
        int id = v.getId();
        if (id == R.id.titleView) {
            openHome();
        } else if (id == R.id.setting_button) {
            EventReporter.sendEvent(getContext(), "F000D10", null);
            openSettings();
        } else if (id == R.id.app_update_container) {
            EventReporter.sendEvent(getContext(), "F000D6", null);
            openUpdate();
        } else if (id == R.id.clean_up_container) {
            EventReporter.sendEvent(getContext(), "F000D7", null);
            openClean();
        } else if (id == R.id.wallpaper_container) {
            EventReporter.sendEvent(getContext(), "F000D8", null);
            openWallpaper();
        } else if (id == R.id.uninstall_container) {
            EventReporter.sendEvent(getContext(), "F000D9", null);
            openUninstall();
        } else if (id == R.id.search_bar) {
            EventReporter.sendEvent(getContext(), "F000D5", null);
            openSearch();
        }

        // Runs after the target screen has been started; dismissing then triggers onDismiss.
        dismiss();
    }

    private void openSettings() {
        launchWithHome(SettingActivity.class);
    }

    private void openUpdate() {
        launchWithHome(UpdateActivity.class);
    }

    private void openClean() {
        launchWithHome(CleanActivity.class);
    }

    private void openWallpaper() {
        // Opening wallpaper once turns off the first-click hint for later menus.
        if (VSPref.getBoolean(getContext(), "FLOATING_IS_FIRST_ONCLICK")) {
            VSPref.set(getContext(), "FLOATING_IS_FIRST_ONCLICK", false);
        }
        launchWithHome(WallpaperActivity.class);
    }

    private void showFirstClickHint() {
        if (VSPref.getBoolean(getContext(), "FLOATING_IS_FIRST_ONCLICK")) {
            viewStub = (findViewById(R.id.img_viewStub));
            viewStub.setVisibility(View.VISIBLE);
        }
    }

    private void openUninstall() {
        launchWithHome(UninstallActivity.class);
    }

    private void openSearch() {
        // Search bypasses launchWithHome: it starts from the dialog's own context with no home
        // screen beneath and no flags added here.
        Intent intent = SearchActivity.createIntent(getContext(), null, null);
        intent.putExtra("extra_enter_search", "extra_enter_search_value");
        getContext().startActivity(intent);
    }

    /**
     * Two activities are started back to back, home first and then the target. Both use the same
     * flags, so an existing instance of either is brought forward with the activities above it
     * cleared.
     */
    private void launchWithHome(Class<?> clz) {
        // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required to
        // start activities from it.
        Context context = getContext().getApplicationContext();
        Intent home = new Intent(context, HomeActivity.class);
        home.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent next = new Intent(context, clz);
        next.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Home is started first so the target lands on top of it; reversing the two calls would
        // leave home in front.
        context.startActivity(home);
        context.startActivity(next);
    }

    /**
     * Does the same as the first half of launchWithHome, with no second screen.
     */
    private void openHome() {
        Context context = getContext().getApplicationContext();
        Intent home = new Intent(context, HomeActivity.class);
        home.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(home);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Undoes the hide broadcast sent by the constructor.
        sendShowBroadcast();

        /**
         * 获取非点击悬浮球统计
         */
        SimpleStatReporter.reportSimpleEvent(getContext(), "C1");

        b_2.a(getContext());
    }
}
