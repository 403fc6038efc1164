/*
 * Plain holder for one download: a task id and name, the target file, a status code, and the
 * downloaded and total byte counts.
 */
package app.download.listener;

import java.io.File;

public class DownloadInfo {
    public long taskId;
    public long downloaded;
    public long total;
    public String name;
    public int status;
    public File file;

    public DownloadInfo(long taskId, String name, File file, int status, long downloaded, long total) {
        this.taskId = taskId;
        this.name = name;
        this.file = file;
        this.status = status;
        this.downloaded = downloaded;
        this.total = total;
    }

}
