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
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.taldelor.vshow.DownloadAppActivity;
import com.taldelor.vshow.LiveWidgetService;
import com.taldelor.vshow.R;
import com.taldelor.vshow.SimpleAppWidgetProvider;
import com.taldelor.vshow.view.DownloadDialog;
import com.taldelor.vshow.view.OSLauncherView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import core.global.AppConfig2;
import stubs.live.LiveData;
import stubs.live.LiveServer;

/** The SDK's "get the full app" prompts and its home-screen widget. */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(application = Application.class)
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
        LiveTestSupport.startServer(app);
        ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class).setup();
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
    public void downloadAppActivityDownloadsAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        LiveActivity.initSdk(app);
        ActivityController<DownloadAppActivity> controller = Robolectric.buildActivity(DownloadAppActivity.class).setup();
        controller.get().findViewById(R.id.downloadButton).performClick();
        assertEquals(Uri.parse(AppConfig2.liveApkUrl), lastDownload(app));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theWidgetFillsItsGridFromTheWebApi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LiveTestSupport.startServer(app);
        LiveActivity.initSdk(app);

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
        View rowView = row[0].apply(app, new FrameLayout(app));
        LiveData.Live second = LiveServer.data().onAir().get(1);
        assertEquals(second.host.nickname, ((TextView) rowView.findViewById(R.id.nickname)).getText().toString());
        assertEquals(String.valueOf(second.online()), ((TextView) rowView.findViewById(R.id.watching_num)).getText().toString());
        assertTrue(LiveServer.api().calls().stream().anyMatch(c -> c.cmd().equals("live/list") && "60".equals(c.params().get("pageSize"))));
    }

    @Test
    public void theLauncherViewShowsFourLives() {
        Application app = RuntimeEnvironment.getApplication();
        LiveTestSupport.startServer(app);
        LiveActivity.initSdk(app);
        OSLauncherView view = new OSLauncherView(app);
        View item4 = view.findViewById(R.id.item4);
        LiveTestSupport.waitFor("the launcher's lives", 10000, () -> item4.getVisibility() == View.VISIBLE);
        LiveData.Live fourth = LiveServer.data().onAir().get(3);
        assertEquals(fourth.host.nickname, ((TextView) item4.findViewById(R.id.nickname)).getText().toString());
        assertTrue(LiveServer.api().calls().stream().anyMatch(c -> c.cmd().equals("live/list") && "4".equals(c.params().get("pageSize"))));
    }
}
