/*
 * Download record built on VSCommonItem, adding file handle, progress, byte counts, timestamps and
 * path; the constructor resets downloadState to packed zero.
 */
package core.feature.download.item;

import core.data.base.VSCommonItem;

import java.io.File;

public class DownloadItem extends VSCommonItem {

	public com.lordador.c.b_2<File> file;
	public boolean visible = true;
	public boolean enabled = true;
	public float progress;
	public long lastUpdated;
	public long timestamp;
	public long totalBytes;
	public long downloadedBytes;
	public long currentBytes;
	public String filePath;

	public DownloadItem() {
		super();
		downloadState = 0;
	}
}
