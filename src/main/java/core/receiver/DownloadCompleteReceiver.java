/*
 * Handles the system DownloadManager's completion broadcast. It shows a toast, finds the finished
 * download's local file by querying DownloadManager with the download id, and passes that path to
 * ApkInstaller2 to start an install. Any exception along this path is printed and dropped, so a
 * failed lookup or install has no further effect.
 */
package core.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import core.feature.install.ApkInstaller2;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    private static final String TAG = DownloadCompleteReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TextUtils.equals(intent.getAction(), DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            return;
        }

        try {
            Toast.makeText(context, "Download Complete!", Toast.LENGTH_LONG).show();
            // A missing id extra yields -1, which getDownloadedFilePath treats as no file, so
            // nothing is installed.
            long completedDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String filePath = getDownloadedFilePath(context, completedDownloadId);
            if (filePath != null) {
                ApkInstaller2.startInstall(context, filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getDownloadedFilePath(Context context, long downloadId) {
        if (downloadId == -1) {
            return null;
        }

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = dm.query(query);

        String filePath = null;
        // A null cursor or no row for the id leaves the result null. From Honeycomb on, the path
        // is read from COLUMN_LOCAL_FILENAME; on older versions column 0 is read.
        if (c != null && c.moveToFirst()) {
            int columnIndex = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
            }
            filePath = c.getString(columnIndex);
            if (filePath == null) {
                filePath = null;
            }
        }
        return filePath;
    }
}
