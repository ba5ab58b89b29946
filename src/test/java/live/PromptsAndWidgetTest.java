package live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.taldelor.vshow.DownloadAppActivity;
import com.taldelor.vshow.LiveWidgetService;
import com.taldelor.vshow.R;
import com.taldelor.vshow.ShowActivity;
import com.taldelor.vshow.SimpleAppWidgetProvider;
import com.taldelor.vshow.entity.LiveShow;
import com.taldelor.vshow.view.DownloadDialog;
import com.taldelor.vshow.view.OSLauncherView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import core.global.AppConfig2;
import core.global.StoragePath;
import core.preference.VSPref;
import core.util.IoUtils;

import java.io.File;
import java.util.Collections;

import stubs.live.LiveData;
import stubs.live.LiveServer;

/** The SDK's "get the full app" prompts and its home-screen widget. */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class PromptsAndWidgetTest {

    @After
    public void tearDown() {
        LiveTestSupport.tearDown();
    }

    private static Uri lastDownload(Context context) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        int count = shadowOf(dm).getRequestCount();
        return count == 0 ? null : shadowOf(shadowOf(dm).getRequest(count - 1)).getUri();
    }

    @Test
    public void theMoreButtonPromptsAndDownloadsTheLiveApp() {
        Application app = RuntimeEnvironment.getApplication();
        LiveTestSupport.startServer();
        ActivityController<LiveActivity> controller = LiveTestSupport.openFromTheDock();
        LiveActivity activity = controller.get();
        activity.findViewById(R.id.moreButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownloadDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.downloadButton).performClick();
        assertEquals(Uri.parse(AppConfig2.liveApkUrl), lastDownload(app));
        assertTrue(!dialog.isShowing());
        controller.pause().stop().destroy();
    }

    @Test
    public void afterTheNextStartDownloadAppActivityDownloadsTheSavedConfigsLinkAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        String link = "http://client.android.store.example/sdk_live_apk/next.apk";
        // a run saved the remote config on the card, as ConfigUpdateTask does
        IoUtils.writeFile(new File(StoragePath.getConfigFile()), "{\"data\":{\"DELETEAPK\":\"1\",\"LIVE_APK\":\"" + link + "\"}}");
        // the next start, in a new process
        ReflectionHelpers.setStaticField(LiveActivity.class, "sdkApplication", null);
        app.onCreate();
        assertEquals(1, VSPref.getInt(app, VSPref.NEW_DELETE_APK));
        ActivityController<DownloadAppActivity> controller = Robolectric.buildActivity(DownloadAppActivity.class).setup();
        controller.get().findViewById(R.id.downloadButton).performClick();
        assertEquals(Uri.parse(link), lastDownload(app));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theWidgetFillsItsGridFromTheWebApiAndATapOnARowOpensItsShow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveTestSupport.startServer();

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(manager).createWidget(SimpleAppWidgetProvider.class, R.layout.ll_appwidget);
        View widget = shadowOf(manager).getViewFor(widgetId);
        assertNotNull(widget.findViewById(R.id.gridView));
        // the refresh button's action reaches the provider without trouble
        app.sendBroadcast(new Intent(SimpleAppWidgetProvider.REFRESH_ACTION).setClass(app, SimpleAppWidgetProvider.class));
        LiveTestSupport.waitFor("the refresh broadcast", 2000, () -> true);

        LiveWidgetService service = Robolectric.setupService(LiveWidgetService.class);
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(
                new Intent(app, LiveWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        factory.onCreate();
        // The widget host calls the factory on a binder thread; it waits for the main thread.
        Thread loader = new Thread(factory::onDataSetChanged);
        loader.start();
        LiveTestSupport.waitFor("the widget's lives", 15000, () -> !loader.isAlive());
        int onAir = LiveServer.data().onAir().size();
        assertEquals(onAir, factory.getCount());

        RemoteViews[] row = new RemoteViews[1];
        Thread rowLoader = new Thread(() -> row[0] = factory.getViewAt(1));
        rowLoader.start();
        LiveTestSupport.waitFor("the widget's row", 15000, () -> !rowLoader.isAlive());
        // the widget host shows the row in the grid as a collection item
        // (RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD, 2), so a tap on it fills in the item action
        GridView grid = widget.findViewById(R.id.gridView);
        ReflectionHelpers.callInstanceMethod(row[0], "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
        View rowView = row[0].apply(app, grid);
        LiveData.Live second = LiveServer.data().onAir().get(1);
        assertEquals(second.host.nickname, ((TextView) rowView.findViewById(R.id.nickname)).getText().toString());
        assertEquals(String.valueOf(second.online()), ((TextView) rowView.findViewById(R.id.watching_num)).getText().toString());
        assertTrue(LiveServer.api().calls().stream().anyMatch(c -> c.cmd().equals("live/list") && "60".equals(c.params().get("pageSize"))));

        grid.setAdapter(new ArrayAdapter<View>(app, 0, Collections.singletonList(rowView)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return getItem(position);
            }
        });
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.performItemClick(rowView, 0, 1);
        LiveTestSupport.waitFor("the item action", 2000, () -> true);
        Intent watch = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals(second.liveId, ((LiveShow) watch.getParcelableExtra("show")).liveId);
    }

    @Test
    public void theLauncherViewShowsFourLives() {
        Application app = RuntimeEnvironment.getApplication();
        LiveTestSupport.startServer();
        OSLauncherView view = new OSLauncherView(app);
        View item4 = view.findViewById(R.id.item4);
        LiveTestSupport.waitFor("the launcher's lives", 10000, () -> item4.getVisibility() == View.VISIBLE);
        LiveData.Live fourth = LiveServer.data().onAir().get(3);
        assertEquals(fourth.host.nickname, ((TextView) item4.findViewById(R.id.nickname)).getText().toString());
        assertTrue(LiveServer.api().calls().stream().anyMatch(c -> c.cmd().equals("live/list") && "4".equals(c.params().get("pageSize"))));
    }
}
