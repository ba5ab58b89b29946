/*
 * Helpers that act on other apps and on media: starting a package's launcher activity, comparing
 * an installed package's versionCode with a given one, making an audio file the default ringtone,
 * setting a wallpaper from an image file, and queuing an APK download with DownloadManager. The
 * methods are independent static calls with no shared state. The wallpaper path runs in stages:
 * setWallpaper decodes the file off the UI thread through BitmapDecoder, scaled toward the screen
 * size, then hands the bitmap to setWallpaperBitmap and posts the outcome back to the UI thread as
 * a toast.
 */
package core.util;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.vshare.market.R;

import core.mvp.base.ThreadUtils;

import java.io.File;

public class AppActions {
    /**
     * Does nothing for a null name, or when the package manager has no launch intent for the
     * package, as with one that is not installed or has no launcher activity.
     */
    public static void launchApp(Context context, String packageName) {
        if (packageName != null) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * A package that is not installed gives false, because the exception leaves match at its
     * starting value.
     */
    public static boolean isVersionMatch(Context context, String packageName, int versionCode) {
        boolean match = false;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            match = packageInfo.versionCode == versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return match;
    }

    /**
     * Starts at true, so a package that is not installed counts as older; installed code 5 against
     * 7 gives true, and 7 against 7 gives false.
     */
    public static boolean isVersionOlder(Context context, String packageName, int versionCode) {
        boolean match = true;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            match = packageInfo.versionCode < versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return match;
    }

    /**
     * Inserts the file into the media store as a ringtone only, then makes that new row, if the
     * insert gave one, the default ringtone.
     */
    public static void setRingtone(Context context, String path) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // The path decides whether the internal or the external audio table receives the new row.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // insert may return null; then the default ringtone is left as it was.
        Uri newUri = context.getContentResolver().insert(uri, values);

        if (newUri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(context,
                    RingtoneManager.TYPE_RINGTONE, newUri);
        }
    }

    public static void setWallpaper(final Context context, final String path) {
        // This toast is shown on the calling thread, so the method is meant to be called from the
        // UI thread; the result toasts below are posted back with runOnUiThread because the
        // decoding runs on a background thread.
        Toast.makeText(context, R.string.welcome_start, Toast.LENGTH_LONG).show();
        ThreadUtils.getInstance().runOnBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    int screenW = ScreenUtils.getScreenWidth(context);
                    int screenH = ScreenUtils.getScreenHeight(context);

                    Bitmap bitmap = BitmapDecoder.decodeSampledBitmap(path, screenW, screenH);

                    if (setWallpaperBitmap(context, bitmap)) {
                        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.set_success, Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                    } else {
                        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.set_failure, Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                    }
                } catch (Exception|OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                    ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.set_failure, Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns false, after logging and requesting a collection, when setBitmap throws or runs out
     * of memory; it does not switch threads, so setWallpaper calls it from its background task.
     */
    public static boolean setWallpaperBitmap(Context context, Bitmap bitmap) {
        boolean isSuccess = true;
        WallpaperManager manager = WallpaperManager.getInstance(context);
        try {
            manager.setBitmap(bitmap);
        } catch (Exception|OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            isSuccess = false;
        }
        return isSuccess;
    }

    public static void downloadApk(Context context, String downlowdUrl, String descString,
                                   boolean isNotificationAvaliable) {
        // Returns without queuing anything when the context or URL is null, the URL is blank after
        // trimming, or the description is empty.
        if (context == null || downlowdUrl == null || downlowdUrl.trim().equals("")
                || TextUtils.isEmpty(descString)) {
            return;
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri contentUrl = Uri.parse(downlowdUrl);
        DownloadManager.Request request = new DownloadManager.Request(contentUrl);
        // The description is both the title and the stem of the file name set below, so "Game" is
        // saved as "Gametmp.apk".
        request.setTitle(descString);
        request.setMimeType("application/vnd.android.package-archive");
        request.setAllowedOverRoaming(false);
        // With both limits, the download proceeds only on Wi-Fi and not while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);

        // If the destination cannot be set, for example when external storage is not available,
        // the exception is swallowed and the request is still queued with no destination, leaving
        // DownloadManager to choose where the file goes.
        try {
            request.setDestinationInExternalFilesDir(context,
                    Environment.DIRECTORY_DOWNLOADS, descString + "tmp.apk");
        } catch (IllegalStateException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag decides whether the system notification for this download is shown or hidden.
        if (isNotificationAvaliable) {
            if (Build.VERSION.SDK_INT >= 11) {
                request.setNotificationVisibility(
                        DownloadManager.Request.VISIBILITY_VISIBLE);
            }
        } else {
            if (Build.VERSION.SDK_INT >= 11) {
                request.setNotificationVisibility(
                        DownloadManager.Request.VISIBILITY_HIDDEN);
            }
        }
        downloadManager.enqueue(request);
    }
}
