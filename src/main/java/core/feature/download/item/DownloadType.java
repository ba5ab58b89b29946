/*
 * Names three fixed kinds a download can take.
 */
package core.feature.download.item;

public enum DownloadType {
	GP_PKG,
	APK,
	GP_INTENT;
}
