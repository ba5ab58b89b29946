/*
 * Shows the client-update prompt built from a ClientUpdateInfo and acts on the user's answer.
 * showUpdateDialog asks the download manager for a finished download of this package at
 * updateInfo.versionCode. The result only decides whether the free-data label is shown. On OK the
 * same lookup runs again: a finished file goes straight to the installer; otherwise a download
 * task is queued if the package has none, and the download screen opens. Cancel increments a
 * stored counter, and both buttons dismiss.
 */
package core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.vshare.market.R;

import core.data.ClientUpdateInfo;
import core.feature.download.DownloadManager2;
import core.feature.download.item.DownloadItem;
import core.feature.install.ApkInstaller2;
import core.util.PrefsUtils;
import core.mvp.view.business.activity.DownloadActivity;

public class ClientUpdateDialog extends Dialog implements View.OnClickListener {
    private TextView contentView;
    private ClientUpdateInfo updateInfo;
    private TextView cancelButton;
    private TextView okButton;
    private TextView freeDataView;

    /**
     * true:已下载完成，false:尚未下载,根据是否下载完成显示免流量字样
     */
    private boolean freeDataVisible = false;

    /**
     * @param context      context
     * @param updateInfo   updateInfo
     * @param freeDataShow freeDataShow 是否显示免流量字样，已下载完成显示，尚未下载不显示
     */
    public ClientUpdateDialog(Context context, ClientUpdateInfo updateInfo, boolean freeDataShow) {
        super(context, R.style.GameDialog);
        // With an Activity the dialog gets an owner; setDialogWidth switches the window to a
        // system alert type only when there is no owner.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        setContentView(R.layout.dialog_clientupdate_layout);
        this.freeDataVisible = freeDataShow;
        this.updateInfo = updateInfo;
        initViews();
    }

    /**
     * A null updateInfo shows nothing.
     */
    public static void showUpdateDialog(Context context, ClientUpdateInfo updateInfo) {
        if (updateInfo != null) {
            DownloadItem downloadItem = DownloadManager2.getInstance().getFinishedDownload(context.getPackageName(), updateInfo.versionCode);
            boolean hasDownloaded = downloadItem != null;
            ClientUpdateDialog dialog = new ClientUpdateDialog(context, updateInfo, hasDownloaded);
            dialog.show();
        }
    }


    private void initViews() {
        freeDataView = findViewById(R.id.update_free_data);
        // 免流量
        if (freeDataVisible) {
            freeDataView.setVisibility(View.VISIBLE);
        } else {
            freeDataView.setVisibility(View.GONE);
        }

        cancelButton = findViewById(R.id.dialog_common_cancel);
        cancelButton.setOnClickListener(this);
        okButton = findViewById(R.id.dialog_common_ok);
        okButton.setOnClickListener(this);
        contentView = findViewById(R.id.dialog_common_context);
        // Falls back to the generic new-version string when the info or its upgrade text is null
        // or empty.
        if (updateInfo != null && updateInfo.upgrade_info != null && !TextUtils.equals("", updateInfo.upgrade_info)) {
            contentView.setText(updateInfo.upgrade_info);
        } else {
            contentView.setText(getContext().getString(R.string.clientupdate_new_version));
        }
        setDialogWidth(0.9);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.dialog_common_cancel) {
            // Counts cancellations under this key, starting from 0 when unset; a stored 2 becomes
            // 3.
            int count = PrefsUtils.getInt(getContext(), "clientUpdateDialogShowTimeCount", 0);
            ++count;
            PrefsUtils.putInt(getContext(), "clientUpdateDialogShowTimeCount", count);
        } else if (id == R.id.dialog_common_ok) {
            // Queried again at click time rather than reusing freeDataVisible, so a download that
            // finished while the dialog was open is installed directly.
            DownloadItem downloadItem = DownloadManager2.getInstance()
                    .getFinishedDownload(getContext().getPackageName(), updateInfo.versionCode);
            if (downloadItem != null) {
                ApkInstaller2.startInstall(getContext(), downloadItem.filePath);
            } else {
                // Adds a task only when the manager has none for this package, so repeated OK taps
                // don't queue duplicates.
                if (!DownloadManager2.getInstance().hasDownload(getContext().getPackageName())) {
                    DownloadManager2.getInstance().addTask(getContext().getString(R.string.app_name),
                            getContext().getPackageName(), updateInfo.versionCode, updateInfo.apk);
                }
                Intent intent = new Intent(getContext(), DownloadActivity.class);
                // NEW_TASK lets the start succeed when the dialog's context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        }
        dismiss();
    }

    /**
     * Width is the ratio of the screen width (0.9 of 1080 px gives 972), and height wraps the
     * content.
     */
    private void setDialogWidth(double widthRatio) {
        Window window = getWindow();
        if (getOwnerActivity() == null) {
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(d);
        layoutParams.width = (int) (d.widthPixels * widthRatio);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setLayout(layoutParams.width, layoutParams.height);
    }
}
