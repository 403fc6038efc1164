/*
 * Runnable for a single download. It checks the url, prepares the target file path from dirPath
 * plus the manager's baseUrl, and then either resumes a partial file with a Range header or
 * empties it. It then starts an asynchronous OkHttp call. On each path DownloadManager.finish is
 * called once: from the OkHttp callback if a call was made, otherwise directly after the loading
 * views are hidden and the activity timer is stopped.
 */
package rival.download;

import android.util.Log;
import android.view.View;

import com.blast.rival.activity.RivalVideoActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public final class DownloadTask implements Runnable {

    public final DownloadManager manager;
    public final String dirPath;
    public final String url;
    /**
     * Always 1, so every task stores its call under the same key in manager.calls and replaces the
     * previous one.
     */
    public final int callKey;
    public String host;
    public String trimmedHost;
    public File targetFile;
    public File targetDir;
    public long resumeOffset;


    public DownloadTask(String dirPath, String url, DownloadManager manager) {
        this.dirPath = dirPath;
        this.url = url;
        this.manager = manager;
        this.callKey = 1;
        this.host = null;
        this.trimmedHost = null;
        this.targetFile = null;
        this.targetDir = null;
        this.resumeOffset = 0L;
    }

    @Override
    public final void run() {
        Call call = null;
        boolean canDownload = true;
        // With an empty dirPath, none of this preparation runs and canDownload stays true, so the
        // request is sent with no resume offset.
        if (this.dirPath.length() > 0) {
            canDownload = false;
            boolean validUrl = true;
            // A malformed or null url, or one without a host, leaves canDownload false, so no
            // request is made.
            try {
                // getHost returns null for URIs without an authority, such as relative paths. The
                // check below treats that as invalid.
                this.host = new URI(this.url).getHost();
            } catch (URISyntaxException e) {
                e.printStackTrace();
                validUrl = false;
            } catch (NullPointerException e) {
                e.printStackTrace();
                validUrl = false;
            }

            if (validUrl && this.host != null) {
                // The two strings are joined with no separator. For example, "/cache/" plus
                // "v.mp4" gives "/cache/v.mp4".
                this.targetFile = new File(this.dirPath + this.manager.baseUrl);
                if (!this.targetFile.isDirectory()) {
                    File parentFile = this.targetFile.getParentFile();
                    if (parentFile.isDirectory() || parentFile.mkdirs()) {
                        Log.i("rival_sdk", "downFile:" + this.dirPath);
                        this.targetDir = new File(this.dirPath);
                        if (this.targetDir.isDirectory()) {
                            // length() is 0 for a file that does not exist yet, so a new file is
                            // neither resumed nor emptied.
                            long length = this.targetFile.length();
                            this.trimmedHost = this.host.startsWith("www.") ? this.host.substring(4) : this.host;
                            if (length > 0L) {
                                if (DownloadManager.hostResumable.containsKey(this.trimmedHost)
                                        && DownloadManager.hostResumable.get(this.trimmedHost).booleanValue()) {
                                    // The host supports ranges: continue the partial file.
                                    this.resumeOffset = length;
                                } else {
                                    // Otherwise start over with an empty file.
                                    try {
                                        // Opening a PrintWriter on a File truncates it to zero
                                        // length. If it cannot be opened, the exception is ignored
                                        // and the download still goes ahead.
                                        PrintWriter writer = new PrintWriter(this.targetFile);
                                        writer.print("");
                                        writer.close();
                                    } catch (FileNotFoundException e) {
                                    }
                                }
                            }
                            canDownload = true;
                        }
                    }
                }
            }
        }

        if (canDownload) {
            Request.Builder requestBuilder = new Request.Builder().url(this.url);
            if (this.resumeOffset > 0L) {
                // Example: a 1024-byte partial file sends "bytes=1024-", asking for everything
                // from byte 1024 to the end.
                requestBuilder.addHeader("RANGE", "bytes=" + this.resumeOffset + "-");
            }
            Request build = requestBuilder.build();
            call = manager.client.newCall(build);
            // The callbacks run on an OkHttp worker thread, not the UI thread. This is why finish
            // takes the pending lock.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call failedCall, IOException e) {
                    DownloadManager.finish(manager);
                }

                @Override
                public void onResponse(Call responseCall, Response response) throws IOException {
                    DownloadManager.finish(manager);
                }
            });
        }
        if (call == null) {
            // The target file could not be prepared: stop the loading UI.
            new StringBuilder("Can't create DownloadTask for ").append(this.url);
            // This only works when the manager's config is actually a
            // RivalVideoActivity.DownloadCallback. Any other AdConfig throws ClassCastException
            // here.
            RivalVideoActivity.DownloadCallback callback = (RivalVideoActivity.DownloadCallback) this.manager.config;
            Timer timer = callback.activity.timer;
            if (timer != null) {
                timer.cancel();
                callback.activity.timer = null;
            }
            callback.activity.loadingView.setVisibility(View.GONE);
            callback.activity.progressView.setVisibility(View.GONE);
            // No callback will run for this task, so its slot has to be released here.
            DownloadManager.finish(this.manager);
            return;
        }
        // Reached only when a call was started.
        this.manager.calls.put(this.callKey, call);
    }

}
