/*
 * Asks whether to delete the APK file for a package, or skips the question based on saved
 * preferences. start passes the package name. onCreate either hands the name straight to
 * APKService when DELETE_APK is set, or builds a confirm dialog shown as a system alert window.
 * The dialog buttons store the choice through savePreferences and VSPref, and any dismissal
 * finishes the activity, so the activity lasts only as long as the dialog.
 */
package core.android.business.mvp.view.business.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;

import com.analytics.agent.PageTracker;

import core.android.business.StringRes;
import core.android.business.dialog.ConfirmDialog;
import core.android.business.feature.stats.ActionTracker;
import core.android.business.preference.VSPref;
import core.android.business.service.APKService;

public class CleanApkDialogActivity extends Activity{

    public static void start(Context context,String pkg) {
        if(context != null){
            Intent intent = new Intent(context,
                    CleanApkDialogActivity.class);
            if(intent != null){
                Bundle bundle = new Bundle();
                bundle.putString( "extra_pkg", pkg);
                intent.putExtras(bundle);
                // NEW_TASK lets this be started from a service or receiver context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    private void showDeleteDialog(final Context context, final String pkg) {
        // Nothing is shown when pkg is null or ApkInfo.load returns nothing for it.
        if(pkg == null){
            return;
        }
        final ApkInfo ai = ApkInfo.load(context, pkg);
        if(ai == null){
            return;
        }
        // The size is turned into readable text and fills the second slot of the message, after
        // the app name.
        final String fileSize = Formatter.formatFileSize(context, ai.size);
        String msg = context.getResources().getString(StringRes.dialog_message_delete_apk);
        msg = String.format(msg, ai.name, fileSize);
        final ConfirmDialog dlg = new ConfirmDialog(context);
        boolean b = VSPref.getBoolean(context, "DELETE_APK_DIALOG");
        // Once DELETE_APK_DIALOG is stored as true, no dialog appears and the activity closes
        // straight away.
        if (b) {
            dlg.dismiss();
            finish();
        } else {
            dlg.setMessage(msg);
            dlg.setPositiveButton(StringRes.dialog_ok,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // savePreferences runs first, so the boolean DELETE_APK written next
                            // replaces the 1 it stores when the box is ticked.
                            savePreferences(dlg,
                                    context, true);

                            VSPref.set(context, "DELETE_APK",
                                    dlg.checkBox.isSelected());
                            // The service receives the package under the extra name packageName.
                            Intent intent = new Intent(getApplicationContext(), APKService.class);
                            intent.putExtra("packageName", pkg);
                            startService(intent);
                            dlg.dismiss();
                            finish();

                        }
                    });
            dlg.setNegativeButton(StringRes.global_btnCancel,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dlg.dismiss();
                            savePreferences(dlg,
                                    context, false);
                            finish();
                        }
                    });
            // This also covers the back key and outside touches, so every way the dialog closes
            // ends the activity.
            dlg.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dlg.dismiss();
                    finish();
                }
            });
            // TYPE_SYSTEM_ALERT places the dialog above other apps' windows; Android allows that
            // type only with the SYSTEM_ALERT_WINDOW permission.
            dlg.getWindow().setType(
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dlg.show();
        }
    }

    /**
     * Writes only while the box is ticked. isSelected tells which button was pressed: OK stores
     * DELETE_APK as 1 and Cancel as 2. For example, a ticked box with Cancel stores
     * DELETE_APK_DIALOG true and DELETE_APK 2.
     */
    public void savePreferences(ConfirmDialog dlg,
                                Context context, boolean isSelected) {
        if (dlg.checkBox.isSelected()) {
            VSPref.set(context,
                    "DELETE_APK_DIALOG", dlg.checkBox
                            .isSelected());
            VSPref.set(context,
                    "DELETE_APK", (isSelected ? 1 : 2));
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        ActionTracker.trackEvent(this,
                "A000D13", null);
        Bundle bundler = this.getIntent().getExtras();
        // Without extras there is no package, so the activity closes at once.
        if(bundler == null){
            finish();
            return;
        }
        String pkg = bundler.getString("extra_pkg");

        Context context = this;
        // A true DELETE_APK skips the dialog and hands the package straight to the service.
        if (VSPref.getBoolean(context,
                "DELETE_APK")) {
            Intent intent = new Intent(getApplicationContext(), APKService.class);
            intent.putExtra("packageName", pkg);
            startService(intent);
            finish();
        } else {
            showDeleteDialog(context, pkg);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // The pause and resume calls come as a pair so that the analytics agent can time this
        // page.
        PageTracker.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onResume(this);
    }
}
