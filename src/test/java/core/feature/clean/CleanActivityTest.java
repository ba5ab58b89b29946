package core.feature.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.vshare.market.R;

import core.feature.clean.callback.ResultCallback;
import core.feature.clean.model.ScanItem;
import core.feature.clean.model.ScanResult;
import core.feature.clean.task.CacheScanTask;
import ad.AdTestSupport;
import ad.sdk.AdManager2;
import core.data.base.VSCommonItem;
import core.feature.clean.state.CleanState.CleanStage;
import core.feature.clean.view.CleanerView;
import core.mvp.view.business.activity.CleanActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.StubServer;

/**
 * The junk cleaner as the user runs it: CleanActivity opens, its fragment binds CleanerService and
 * scans; one tap on the button cleans what was found, and the cleaned screen shows the games the
 * stand-in server recommends.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanActivityTest {

    private Application app;
    private File root;
    private final Bitmap frame = Bitmap.createBitmap(720, 500, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // a fresh SD card: the one mounted at the app's start holds the app's own (empty) folders
        ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().create("empty-sdcard"));
        root = Environment.getExternalStorageDirectory();
    }

    private static File file(File dir, String name) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[2048]);
        }
        return f;
    }

    /** A thumbnail file and its row in the media store, as the device's media scanner makes them. */
    private File thumbnail(String name) throws IOException {
        File f = file(new File(root, "DCIM/.thumbnails"), name);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Thumbnails.DATA, f.getPath());
        row.put(MediaStore.Images.Thumbnails.IMAGE_ID, 1);
        app.getContentResolver().insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, row);
        return f;
    }

    /** Runs the main looper and draws the cleaner view's frames, as the display would, until the condition holds. */
    private void runUntil(String what, CleanerView view, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            view.draw(new Canvas(frame));
            Thread.sleep(5);
        }
    }

    @Test
    public void scansThenCleansTheJunkAndShowsTheRecommendedGames() throws Exception {
        List<File> junk = new ArrayList<>();
        junk.add(file(new File(root, "Android/data/" + app.getPackageName() + "/cache"), "pages.bin"));
        junk.add(file(new File(root, "games/logs"), "play.log"));
        junk.add(file(new File(root, "downloads"), "part.tmp"));
        junk.add(file(new File(root, "downloads"), "old.temp"));
        File emptyDir = new File(root, "photos/empty");
        emptyDir.mkdirs();
        junk.add(emptyDir);
        junk.add(thumbnail("1.jpg"));
        File kept = file(new File(root, "downloads"), "notes.txt");

        // the ad SDK as the home screen starts it, with an ad waiting for the cleaner's first slot
        AdManager2.getInstance().init(app);
        AdTestSupport.await(() -> AdManager2.getInstance().isAvailable(app, 8));
        CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        CleanerView cleaner = activity.findViewById(R.id.cleanerView);
        Button button = activity.findViewById(R.id.actionButton);

        runUntil("the scan", cleaner, () -> cleaner.stateRenderer != null
                && cleaner.stateRenderer.stage == CleanStage.STATE_SCANNED
                && button.getText().toString().equals(activity.getString(R.string.cleaner_clean)));
        for (File f : junk) {
            assertTrue(f + " removed before cleaning", f.exists());
        }

        button.performClick();
        runUntil("the clean", cleaner, () -> cleaner.stateRenderer.stage == CleanStage.STATE_CLEANED
                && button.getText().toString().equals(activity.getString(R.string.cleaner_finish)));

        for (File f : junk) {
            assertFalse(f + " not cleaned", f.exists());
        }
        assertTrue(kept.exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.showappView).getVisibility());
        GridView games = activity.findViewById(R.id.gridView);
        assertTrue(games.getAdapter().getCount() > 0);
        // the picked games go in front of the ad items, the first slot's ad first
        int ad = 0;
        while (((VSCommonItem) games.getAdapter().getItem(ad)).css == 2005) ad++;
        assertEquals(50060, ((VSCommonItem) games.getAdapter().getItem(ad)).css);
        assertFalse(AdTestSupport.texts(games.getAdapter().getView(ad, null, games)).isEmpty());

        // Finish goes back to the one home screen: HomeActivity is singleTask, so its onNewIntent gets the intent
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the screen started before
        }
        button.performClick();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.getBooleanExtra("HIDE_DRAWER_LAYOUT", false));
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().resolveActivity(home, 0).activityInfo.launchMode);
    }

    @Test
    public void aTapWhileScanningPausesTheGaugeAndTheNextTapGoesOn() throws Exception {
        CleanActivity activity = Robolectric.buildActivity(CleanActivity.class).setup().get();
        CleanerView cleaner = activity.findViewById(R.id.cleanerView);
        Button button = activity.findViewById(R.id.actionButton);
        runUntil("the scan to start", cleaner, () -> cleaner.stateRenderer != null);

        button.performClick();
        assertEquals("Continue", button.getText().toString());
        assertTrue(cleaner.isPaused());
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            cleaner.draw(new Canvas(frame));
        }
        assertEquals(CleanStage.STATE_SCANNING, cleaner.stateRenderer.stage);

        button.performClick();
        assertEquals("Pause", button.getText().toString());
        runUntil("the scan", cleaner, () -> cleaner.stateRenderer.stage == CleanStage.STATE_SCANNED);
    }

    @Test
    public void theScanTakesLogAndTempFilesAndEmptyFoldersUpToThreeLevelsDown() throws Exception {
        File log = file(root, "a.log");
        File tmp = file(new File(root, "x"), "b.tmp");
        File temp = file(new File(root, "x/y"), "c.temp");
        file(root, "keep.txt");
        File thumb = thumbnail("2.jpg");
        file(root, "keep.logs");
        File[] empty = {new File(root, "e1"), new File(root, "d/e2"), new File(root, "d/d/e3"), new File(root, "d/d/d/e4")};
        for (File dir : empty) {
            dir.mkdirs();
        }

        final ScanResult[] result = new ScanResult[1];
        new CacheScanTask(app, new Handler(Looper.getMainLooper()), new ResultCallback() {
            public void onStart() {}
            public void onData(Object... data) { result[0] = (ScanResult) data[0]; }
            public void onPackageCleaned(String packageName) {}
            public void onProgress(int progress) {}
            public void onItemCleaned(int count, long cleanedSize, long totalSize) {}
            public void onCounts(int... count) {}
        }).start();
        long end = System.currentTimeMillis() + 30000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        assertEquals(paths(log, tmp, temp), paths(result[0].logItems));
        assertEquals(paths(empty[0], empty[1], empty[2]), paths(result[0].residualItems));
        assertEquals(paths(thumb), paths(result[0].apkItems));
        assertEquals(2048, result[0].apkItems.get(0).cacheSize);
    }

    private static Set<String> paths(File... files) {
        Set<String> set = new TreeSet<>();
        for (File f : files) set.add(f.getAbsolutePath());
        return set;
    }

    private static Set<String> paths(List<ScanItem> items) {
        Set<String> set = new TreeSet<>();
        for (ScanItem item : items) set.add(item.path);
        return set;
    }
}
