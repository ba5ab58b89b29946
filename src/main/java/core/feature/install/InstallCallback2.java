package core.feature.install;

/**
 * Progress of unpacking a downloaded .zip/.xapk before its apk is installed.
 */
public interface InstallCallback2 {
    public void onUnzipStart(long start);
    public void onUnzipFinish(long finish, String apkPath);
    public void onUnzipError(String e);
}
