/*
 * Receives download progress as byte counts, then the finished file.
 */
package app.download.listener;

import java.io.File;

public interface DownloadCallback {

    void onProgress(long downloadedBytes, long totalBytes);

    void onComplete(File file);
}
