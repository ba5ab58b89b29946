package core.mvp.view.business.activity;

import static core.service.ServicesTestSupport.app;
import static core.service.ServicesTestSupport.idle;
import static core.service.ServicesTestSupport.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.vshare.market.R;

import core.dialog.CommonDialog;
import core.preference.VSPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen's switches: each is stored and acted on as the screen does it. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private ExpandableListView list;

    @Before
    public void open() {
        network(false);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        list = activity.findViewById(R.id.settinglayout_listview);
    }

    /** Taps the switch of a row as the list binds it. */
    private boolean toggle(int group, int child, String key) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        View row = adapter.getChildView(group, child, false, null, list);
        View switchView = row.findViewById(R.id.setting_layout_item_open);
        switchView.performClick();
        idle();
        return VSPref.getBoolean(app(), key);
    }

    @Test
    public void eachSwitchStoresItsSettingAsTheUsersChoice() {
        assertTrue(toggle(0, 1, VSPref.NEW_DELETE_APK));
        assertTrue(toggle(1, 0, VSPref.ONLY_WIFI_DOWNLOAD));
        assertTrue(toggle(1, 1, VSPref.SHOW_APP_SCREENSHOT));
        // on, the detail screen drops its screenshot strip, as the row says
        assertEquals("Screenshots are hidden to save data.", ((TextView) list.getExpandableListAdapter()
                .getChildView(1, 1, false, null, list).findViewById(R.id.setting_layout_item_explain)).getText().toString());
        assertFalse(toggle(2, 0, VSPref.UPDATE_NOTIFICATION));
        assertFalse(toggle(2, 1, VSPref.PUSH_NOTIFICATION));
        assertFalse(VSPref.isDefault(VSPref.getInt(app(), VSPref.PUSH_NOTIFICATION)));
    }

    @Test
    public void rootInstallStaysOffOnADeviceWithoutRoot() {
        assertFalse(toggle(0, 0, VSPref.INSTALL_FOR_ROOT));
        assertEquals(app().getString(R.string.setting_not_root_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickNavigationWithoutUsageAccessAsksForItAndCancelStoresOff() {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app().getPackageName(),
                AppOpsManager.MODE_IGNORED);
        assertFalse(toggle(2, 2, VSPref.QUICK_NAVIGATION));
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_common_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(VSPref.isDefault(VSPref.getInt(app(), VSPref.QUICK_NAVIGATION)));
    }
}
