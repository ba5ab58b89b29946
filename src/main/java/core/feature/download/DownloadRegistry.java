/*
 * Adds removal by file path to BaseDownloadManager. The work runs under the inherited LOCK, and
 * each match goes to removeDownload with true for file deletion.
 */
package core.feature.download;

import core.feature.download.item.DownloadItem;
import core.feature.download.manager.BaseDownloadManager;

import java.util.ArrayList;
import java.util.List;

public class DownloadRegistry extends BaseDownloadManager {

    /**
     * 移除所有 filePath 与给定值相同的下载
     */
    public void removeByFilePath(String filePath) {
        synchronized (LOCK) {
            // Copying the map's values first means removeDownload calls do not change the
            // collection being looped over.
            final List<DownloadItem> arrayList = new ArrayList<DownloadItem>(
                    downloadMap.values());
            for (DownloadItem item : arrayList) {
                // Matches on filePath, not objid; throws if filePath is null.
                if (filePath.equals(item.filePath)) {
                    removeDownload(item.objid, true);
                }
            }

        }
    }

}
