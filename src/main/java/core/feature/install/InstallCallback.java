/*
 * Reports silent-install start and finish times in milliseconds, or a failure status as text.
 */
package core.feature.install;

public interface InstallCallback {
    public void onStart(long start);
    public void onError(String e);
    public void onFinish(long finish);
}
