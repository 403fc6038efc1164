/*
 * Static holder for the splash views and the progress timing, shared with ProgressRunnable.
 * startProgress records a start value, a start time and a duration. currentProgress turns them
 * into a bar value that ProgressRunnable posts. dismiss sets loaded, which ends that loop. All
 * view changes go through onUiThread, which does nothing until rootView is set.
 */
package app.ui;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dortetix.h5game.MainActivity;
import com.dortetix.h5game.R;
import com.meituan.robust.ChangeQuickRedirect;

/**
 * The layer over the page while it loads: the logo, a progress bar that runs toward full, a status
 * line, and the container splash ads show in. MainActivity builds it; the page's hideLogo removes it.
 */
public class SplashOverlay {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static View rootView;
    public static ImageView logoView;
    public static ProgressBar progressBar;
    /** The bar stops: the page is loaded or the overlay is gone. MainActivity clears it for a new overlay. */
    public static volatile boolean loaded;
    /** An overlay has been removed in this process. */
    public static volatile boolean dismissed;
    /** A splash ad is on: it may hide the overlay's own views. */
    public static boolean canHide;

    /** Where the bar started and when it should be nearly full (uptime millis). */
    static volatile int progressFrom;
    /**
     * These are read by the progress thread while startProgress may rewrite them. A restart
     * mid-run only changes the curve the loop follows.
     */
    static volatile long progressStartAt;
    /**
     * Starts at 1, and startProgress keeps it at least 1, so the division in currentProgress
     * always has a nonzero divisor.
     */
    static volatile long progressDuration = 1;

    private static void onUiThread(Runnable action) {
        // With no overlay built, the action is dropped rather than queued. Calls made before the
        // overlay exists have no effect.
        if (rootView != null) {
            ((Activity) MainActivity.context).runOnUiThread(action);
        }
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Runs the bar from where it is toward 99% over ms; it fills only when the page is loaded. */
    public static void startProgress(int ms) {
        // Restarting from the bar's current value keeps the bar from jumping back when a new
        // duration is set.
        progressFrom = progressBar == null ? 0 : progressBar.getProgress();
        progressStartAt = SystemClock.uptimeMillis();
        progressDuration = Math.max(1, ms);
        // Only one loop runs at a time. A call made while one runs only changes the timing that
        // loop reads.
        if (!ProgressRunnable.running && !loaded) {
            new Thread(new ProgressRunnable()).start();
        }
    }

    /** The bar's value now: from the start value toward 99 as the time passes. */
    static int currentProgress() {
        long elapsed = SystemClock.uptimeMillis() - progressStartAt;
        // The value climbs in a straight line from progressFrom to 99. For example, starting at 20
        // with 1000 ms, after 500 ms it is 20 + 79 * 0.5 = 59.5, truncated to 59, and from 1000 ms
        // on it stays at 99.
        return (int) Math.min(99, progressFrom + (99 - progressFrom) * Math.min(1f, elapsed / (float) progressDuration));
    }

    public static void setStatusVisible(final boolean visible) {
        onUiThread(() -> setVisible(rootView.findViewById(R.id.splash_status), visible));
    }

    public static void setProgressVisible(final boolean visible) {
        onUiThread(() -> setVisible(progressBar, visible));
    }

    /** true: the logo and the bar make room for a splash ad; false: they come back. */
    public static void switchLogoAndProgress(final boolean showAd) {
        // The logo and the bar are hidden exactly when the ad container is shown, and shown again
        // when it is hidden.
        onUiThread(() -> {
            setVisible(logoView, !showAd);
            setVisible(progressBar, !showAd);
            setVisible(getSplashContainer(), showAd);
        });
    }

    public static ViewGroup getSplashContainer() {
        return rootView == null ? null : (ViewGroup) rootView.findViewById(R.id.splash_container);
    }

    /** Takes the splash ad's layer away. */
    public static void hideSplash() {
        onUiThread(() -> {
            // Clears the ad's views as well as hiding the container, so showing the container
            // again later starts it empty.
            ViewGroup container = getSplashContainer();
            if (container != null) {
                container.removeAllViews();
                container.setVisibility(View.GONE);
            }
        });
    }

    /** Removes the overlay and stops the bar; with pageLoaded the bar is filled first. */
    public static void dismiss(final boolean pageLoaded) {
        // Both flags are set right away on the calling thread, so the progress loop stops even
        // before the removal runs on the UI thread.
        loaded = true;
        dismissed = true;
        onUiThread(() -> {
            // Only a loaded page gets a full bar. A dismissal for any other reason removes the bar
            // at its current value.
            if (pageLoaded && progressBar != null) {
                progressBar.setProgress(100);
            }
            if (rootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        });
    }
}
