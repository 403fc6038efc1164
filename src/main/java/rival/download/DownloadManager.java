/*
 * Limits how many downloads run at once. Each task is posted to the UI thread of the static
 * activity while fewer than maxConcurrent tasks are running, and the rest wait in the pending
 * queue. Both the pending queue and the running counter are guarded by the queue's own monitor.
 * finish must be called exactly once per started task so that its slot passes to the next queued
 * task. The static activity must be set before enqueue, and ScreenSetup sets it.
 */
package rival.download;

import android.app.Activity;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import lib.video.sdk.config.AdConfig;

public final class DownloadManager {
    public static ConcurrentHashMap<String, Boolean> hostResumable = new ConcurrentHashMap<>();
    public static Activity activity;
    public String baseUrl;
    public AdConfig config;
    /**
     * Shared by every task of this manager. It is created in create().
     */
    public OkHttpClient client = null;
    /**
     * Tasks store their in-flight Call here.
     */
    public ConcurrentHashMap<Integer, Call> calls = new ConcurrentHashMap<>();
    public int maxConcurrent;
    public Queue<Runnable> pending = new LinkedList<>();
    /**
     * Counts tasks posted or started, up to maxConcurrent. It is read and written only while
     * holding the pending lock.
     */
    public int running = 0;


    public static DownloadManager create(String baseUrl, AdConfig config) {
        DownloadManager downloadManager = new DownloadManager();
        downloadManager.config = config;
        downloadManager.client = new OkHttpClient().newBuilder()
                .followRedirects(true)
                .followSslRedirects(true)
                .callTimeout(10, TimeUnit.SECONDS)
                .build();
        downloadManager.baseUrl = baseUrl;
        downloadManager.maxConcurrent = 2;
        return downloadManager;
    }

    // Starts the task on the UI thread while fewer than maxConcurrent are running, otherwise queues it.
    public static void enqueue(DownloadManager downloadManager, String url, String dirPath) {
        DownloadTask downloadTask = new DownloadTask(dirPath, url, downloadManager);

        synchronized (downloadManager.pending) {
            if (downloadManager.running < downloadManager.maxConcurrent) {
                DownloadManager.activity.runOnUiThread(downloadTask);
                // The slot is counted as soon as the task is posted, before it runs, so a later
                // enqueue cannot overshoot the limit.
                downloadManager.running++;
            } else {
                downloadManager.pending.add(downloadTask);
            }
        }
    }

    // A task has ended: its slot goes to the next queued task, or is freed when none waits.
    public static void finish(DownloadManager downloadManager) {
        synchronized (downloadManager.pending) {
            Runnable next = downloadManager.pending.poll();
            if (next != null) {
                DownloadManager.activity.runOnUiThread(next);
            } else {
                downloadManager.running--;
            }
        }
    }
}
