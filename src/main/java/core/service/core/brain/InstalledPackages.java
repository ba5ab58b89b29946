package core.service.core.brain;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class InstalledPackages {
    private List<ApplicationInfo> installedApps;
    private List<PackageInfo> installedPackages;

    public InstalledPackages(Context context) {
        context = context.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        installedApps = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        installedPackages = pm.getInstalledPackages(0);
    }

    public PackageInfo findPackage(String pkgName) {

        if(pkgName != null) {
            for (PackageInfo pi : installedPackages) {
                if (pkgName.equals(pi.packageName)) {
                    return pi;
                }
            }
        }

        return null;
    }
}
