/*
 * Pairs a DownloadItem with an int position, both public and changeable.
 */
package core.event;

import core.feature.download.item.DownloadItem;

public class TaskRef {
    public DownloadItem task;
    public int position;
    public TaskRef(DownloadItem task, int position){
        this.task = task;
        this.position = position;
    }
}
