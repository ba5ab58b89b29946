/*
 * Declares the callback a web page activity uses for download progress and for being told it has
 * finished.
 */
package core.mvp.view.business.activity;

import core.feature.download.support.DownloadProgressListener;

public interface WebActivityCallback extends DownloadProgressListener {
	public void onFinished();
}
