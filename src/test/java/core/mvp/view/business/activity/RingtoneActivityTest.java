package core.mvp.view.business.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.base.VSListData;
import core.mvp.download.DownloadVSItem;
import core.mvp.list.ListPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.server.StubServer;

/** The ringtone screen lists the store's ringtones in tabs; tapping a row plays its preview. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RingtoneActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void aTappedRowPlaysPausesAndStopsWithTheScreen() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(28000, 0));
        List<String> titles = new ArrayList<>();
        JSONArray ringtones = Screens.catalog().getJSONArray("ringtones");
        for (int i = 0; i < ringtones.length(); i++) titles.add(ringtones.getJSONObject(i).getString("title"));

        ActivityController<RingtoneActivity> controller = Robolectric.buildActivity(RingtoneActivity.class).setup();
        RingtoneActivity activity = controller.get();
        assertNotNull("no tab title shown",
                Screens.waitForText(activity, Arrays.asList(activity.getResources().getStringArray(R.array.ringtone))));
        String title = Screens.waitForText(activity, titles);
        assertNotNull("no ringtone shown", title);

        DownloadVSItem ringtone = null;
        for (Object it : ((VSListData) ((ListPresenter) activity.getPresenter(1)).getModel().getModel()).list) {
            if (title.equals(((DownloadVSItem) it).title)) ringtone = (DownloadVSItem) it;
        }
        rowShowing(activity.getWindow().getDecorView(), title).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("playing", 2, ringtone.getState());
        rowShowing(activity.getWindow().getDecorView(), title).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("paused", 3, ringtone.getState());
        controller.pause();
        assertEquals("stopped", 0, ringtone.getState());
    }

    /** The list row (a direct child of a RecyclerView) that shows the text. */
    private static View rowShowing(View view, String text) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (view instanceof RecyclerView && contains(child, text)) return child;
                View found = rowShowing(child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean contains(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
