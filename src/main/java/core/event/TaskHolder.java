/*
 * Carries one DownloadItem reference in a public, changeable field.
 */
package core.event;

import core.feature.download.item.DownloadItem;

public class TaskHolder {
    public DownloadItem task;
    public TaskHolder(DownloadItem task){
        this.task = task;
    }
}
