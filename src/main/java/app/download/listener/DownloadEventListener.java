/*
 * Adds lifecycle events to the progress-and-completion callback: start, retry with attempt count,
 * connection, pause, resume, speed, failure and cancellation.
 */
package app.download.listener;

import java.net.HttpURLConnection;

public interface DownloadEventListener extends DownloadCallback {

    void onFail();

    void onStart(long totalBytes);

    void onRetry(long totalBytes, int retryCount);

    void onConnected(HttpURLConnection connection);

    void onPause(long downloadedBytes);

    void onResume(long downloadedBytes);

    void onSpeedUpdate(long bytesPerSecond);

    void onCancel();
}
