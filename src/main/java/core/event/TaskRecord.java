/*
 * Groups a task id, position, title and DownloadItem; the constructor sets all four, replacing the
 * taskId default of zero.
 */
package core.event;

import core.feature.download.item.DownloadItem;

public class TaskRecord{
        public TaskRecord(int id,int position, String title, DownloadItem task) {
            this.taskId = id;
            this.position = position;
            this.title = title;
            this.task = task;
        }
        public int taskId = 0;
        public int position;
        public DownloadItem task;
        public String title;
}
