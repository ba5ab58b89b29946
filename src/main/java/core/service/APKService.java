/*
 * Deletes the APK file left behind for a package named in the start intent. A static list of
 * scanned APKs is kept across intents; a miss in that list triggers a full rescan that replaces
 * it. An entry leaves the list only after its file is actually deleted.
 */
package core.service;

import android.app.IntentService;
import android.content.Intent;

import core.apk.ApkScanner;
import core.apk.ApkScanner.ApkItem;

import java.io.File;
import java.util.List;

public class APKService extends IntentService{
    /**
     * Null until the first scan. Because it is static, every request shares it, and IntentService
     * handles requests one at a time on its worker thread.
     */
    private static List<ApkItem> apkList = null;
    public APKService() {
        super("APKService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            String pkg = intent.getStringExtra("packageName");
            removeCachedApk(pkg);
        }
    }


    private void removeCachedApk(String pkg)   {
        if(pkg != null) {
            ApkItem apkItem = findCachedApk(pkg);
            //如果没有，则重新扫描一遍
            if(apkItem == null) {
                ApkScanner scanner = new ApkScanner(getApplicationContext(), null, 5, true);
                apkList = scanner.scan();
                apkItem = findCachedApk(pkg);
            }

            if(apkItem != null && deleteApkFile(apkItem)) {
                apkList.remove(apkItem);
            }
        }
    }

    /**
     * 查找对应包名的apk是否存在
     */
    private ApkItem findCachedApk(String pkg) {
        if(pkg != null && apkList != null) {
            for (ApkItem apk : apkList) {
                // Matching ignores case, and the first matching entry wins.
                if(pkg.equalsIgnoreCase(apk.packageName)) {
                    return apk;
                }
            }
        }

        return null;
    }

    /**
     * 删除Apk文件
     * @return 成功与否
     */
    private boolean deleteApkFile(ApkItem apkItem) {
        if(apkItem != null) {
            String filePath = apkItem.filePath;
            if(filePath != null) {
                File file = new File(filePath);
                return file.delete();
            }
        }

        return false;
    }
}
