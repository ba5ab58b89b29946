/*
 * Deletes the cached .apk file whose package name matches the packageName extra of each queued
 * intent. Matches are looked up in a static list shared by all instances. That list is filled by a
 * scan only when a lookup misses, and an entry is dropped after its file is deleted.
 */
package core.android.business.service;

import android.app.IntentService;
import android.content.Intent;

import core.android.business.apk.ApkFileInfo;
import core.android.business.apk.ApkScanner;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class APKService extends IntentService {

    /**
     * Null until the first missed lookup triggers a scan, and it stays cached for as long as the
     * process lives, beyond any one service instance.
     */
    private static List<ApkFileInfo> apkList = null;

    public APKService() {
        super("APKService");
    }

    private void removeApkByPackage(String pkgName) {
        if (pkgName == null) {
            return;
        }
        ApkFileInfo apkInfo = findApkByPackage(pkgName);
        // 未找到已有的.apk文件数据,重新扫描
        if (apkInfo == null) {
            // A miss replaces the whole cached list with a fresh scan, then the lookup is retried
            // once.
            apkList = new ApkScanner(getApplicationContext(), null, 5, true).scan();
            apkInfo = findApkByPackage(pkgName);
        }
        // 根据apk包名查找缓存的apk文件,并执行删除操作
        if (apkInfo != null) {
            if (deleteApkFile(apkInfo)) {
                // The entry stays cached if the file could not be deleted.
                apkList.remove(apkInfo);
            }
        }
    }

    private boolean deleteApkFile(ApkFileInfo info) {
        if (info == null || info.path == null) {
            return false;
        }
        File file = new File(info.path);
        return file.delete();
    }

    private ApkFileInfo findApkByPackage(String pkgName) {
        ApkFileInfo apkInfo = null;
        // 根据apk包名查找缓存的apk文件
        if (pkgName != null && apkList != null) {
            Iterator<ApkFileInfo> itor = apkList.iterator();
            while (itor.hasNext()) {
                apkInfo = itor.next();
                // The match ignores case and the first match wins; entries with a null package
                // name never match.
                if (pkgName.equalsIgnoreCase(apkInfo.packageName)) {
                    return apkInfo;
                }
            }
        }
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String packageName = intent.getStringExtra("packageName");
            removeApkByPackage(packageName);
        }
    }

}
