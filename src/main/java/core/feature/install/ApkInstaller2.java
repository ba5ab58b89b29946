package core.feature.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Hands an apk to the system installer, or installs it with pm in a root shell.
 */
public class ApkInstaller2 {
    public static final String MIME_APK = "application/vnd.android.package-archive";

    public static void startInstall(Context context, String filePath) {
        File file = new File(filePath);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, MIME_APK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Returns 1 when pm installed the apk.
     */
    public static int installSilent(Context context, String filePath) {
        String quoted = "'" + filePath.replace("'", "'\\''") + "'";
        int exitCode = RootShell.execute("pm install -r " + quoted, true);
        return exitCode == 0 ? 1 : -1;
    }
}
