/*
 * Callback that DownloadManager2.addListener registers with the registry, taking a key and an int.
 */
package core.feature.download.support;

public interface DownloadProgressListener {
	void onProgress(String key, int newValue);
}
