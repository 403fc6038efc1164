/*
 * Downloads a URL to a file with HttpURLConnection on a new thread, and persists progress in a
 * properties state file so a later attempt can resume. run drives up to three attempts. Each
 * attempt works out the resume offset from the state file, and transfer streams the bytes while
 * updating that state. The listener hears connect, start, resume, progress, speed, retry, pause,
 * and one final complete, cancel or fail. cancelled is the only field shared with the calling
 * thread, and it is checked once per chunk read.
 */
package app.download.listener;

import android.os.SystemClock;

import app.share.PropsFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

/**
 * Downloads a URL to a file on its own thread. While the file is incomplete, <dir>/temp/<name>.properties
 * records the URL and the bytes written, so a later download of the same URL resumes with a Range
 * request. A failed attempt is retried twice, then reported through onFail; cancelling keeps what
 * was written for the resume.
 */
public class Downloader {
    /**
     * Three attempts in total, which means at most two retries.
     */
    static final int ATTEMPTS = 3;
    /**
     * Progress is saved and reported at most every 100 ms rather than for each chunk.
     */
    private static final long PROGRESS_MILLIS = 100;

    /**
     * The field is volatile because it is set by the caller's thread and read in the download
     * thread's loop.
     */
    public volatile boolean cancelled;

    public void download(final String url, final String savePath, final DownloadEventListener listener) {
        // The flag is reset so that a download started after a cancel actually runs.
        cancelled = false;
        new Thread(() -> run(url, new File(savePath), listener), "download").start();
    }

    /**
     * For example, dir/game.zip gets dir/temp/game.zip.properties.
     */
    static File stateFile(File file) {
        return new File(file.getParentFile(), "temp" + File.separator + file.getName() + ".properties");
    }

    private void run(String url, File file, DownloadEventListener listener) {
        File state = stateFile(file);
        for (int attempt = 1; attempt <= ATTEMPTS; attempt++) {
            // The state is re-read each attempt, so a retry resumes from what the failed attempt
            // recorded.
            Properties props = PropsFile.load(state);
            // A resume needs the same URL and a file length equal to the recorded count. A missing
            // count parses as -1 and never matches. For example, 4096 recorded with a 4096-byte
            // file resumes at 4096, but a 5000-byte file restarts at 0.
            long done = url.equals(props.getProperty("url")) && file.length() == Long.parseLong(props.getProperty("downloaded", "-1"))
                    ? file.length() : 0;
            try {
                if (attempt > 1) {
                    // The listener gets the resume offset and the retry number, 1 or 2.
                    listener.onRetry(done, attempt - 1);
                }
                if (transfer(url, file, state, done, listener)) {
                    // The state file is removed after success, so the next download to this path
                    // starts from 0.
                    state.delete();
                    listener.onComplete(file);
                } else {
                    listener.onCancel();
                }
                // Success and cancel both end here; only an IOException moves on to the next
                // attempt.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after all three attempts threw.
        listener.onFail();
    }

    /** true when the file is complete, false when cancelled. */
    private boolean transfer(String url, File file, File state, long done, DownloadEventListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        if (done > 0) {
            connection.setRequestProperty("Range", "bytes=" + done + "-");
        }
        int code = connection.getResponseCode();
        // Any other status, such as 416 for a range past the end, counts as a failed attempt.
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        listener.onConnected(connection);
        // A 206 appends from done. A 200 means the whole body was sent, so written starts at 0 and
        // the file is truncated.
        boolean resumed = code == HttpURLConnection.HTTP_PARTIAL;
        long length = connection.getContentLengthLong();
        long written = resumed ? done : 0;
        // The total is -1 when the length is unknown. For example, resuming at 4096 with 6000
        // bytes left gives 10096.
        long total = length < 0 ? -1 : written + length;
        listener.onStart(total);
        if (resumed) {
            listener.onResume(written);
        }
        File dir = file.getParentFile();
        if (dir != null) {
            // The temp folder must exist before the state file is stored in it.
            new File(dir, "temp").mkdirs();
        }
        Properties props = new Properties();
        props.setProperty("url", url);
        props.setProperty("total", String.valueOf(total));
        props.setProperty("downloaded", String.valueOf(written));
        // The state is stored before the first byte arrives, so an interruption still resumes from
        // written.
        PropsFile.store(state, props);
        try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file, resumed)) {
            byte[] buffer = new byte[8192];
            long lastReport = 0;
            long speedStart = SystemClock.uptimeMillis();
            long speedBytes = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                written += n;
                speedBytes += n;
                long now = SystemClock.uptimeMillis();
                if (now - lastReport >= PROGRESS_MILLIS) {
                    lastReport = now;
                    props.setProperty("downloaded", String.valueOf(written));
                    PropsFile.store(state, props);
                    listener.onProgress(written, total);
                }
                if (now - speedStart >= 1000) {
                    // Bytes per second over the last window of at least one second. For example,
                    // 300000 bytes in 1200 ms reports 250000.
                    listener.onSpeedUpdate(speedBytes * 1000 / (now - speedStart));
                    speedStart = now;
                    speedBytes = 0;
                }
                // Cancelling takes effect after the current chunk is written. The count is saved
                // first, so a later download resumes there.
                if (cancelled) {
                    out.flush();
                    props.setProperty("downloaded", String.valueOf(written));
                    PropsFile.store(state, props);
                    listener.onPause(written);
                    return false;
                }
            }
        } finally {
            connection.disconnect();
        }
        // A stream that ends short is recorded and thrown, so the next attempt resumes from
        // written; with an unknown total any end counts as complete.
        if (total >= 0 && written < total) {
            props.setProperty("downloaded", String.valueOf(written));
            PropsFile.store(state, props);
            throw new IOException("connection closed at " + written + " of " + total);
        }
        if (written > 0) {
            // This final report gives the last count that the 100 ms throttle may have skipped.
            listener.onProgress(written, total);
        }
        return true;
    }
}
