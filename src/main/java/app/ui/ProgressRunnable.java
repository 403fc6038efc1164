/*
 * Polls SplashOverlay.currentProgress every 100 ms and posts only changed values. The static
 * running flag is set in the constructor, before the thread starts, so a quick second call to
 * startProgress already sees it.
 */
package app.ui;

/**
 * Moves the splash progress bar on the UI thread until the bar stops or reaches its mark; SplashOverlay.startProgress starts a new one when none runs.
 */
public class ProgressRunnable implements Runnable {
    static volatile boolean running;

    public ProgressRunnable() {
        running = true;
    }

    @Override
    public void run() {
        try {
            int shown = -1;
            // The loop stops once shown reaches 99, the cap of currentProgress. The final 100 is
            // left to SplashOverlay.dismiss.
            while (!SplashOverlay.loaded && shown < 99) {
                final int value = SplashOverlay.currentProgress();
                if (value != shown && SplashOverlay.progressBar != null) {
                    shown = value;
                    SplashOverlay.progressBar.post(() -> SplashOverlay.progressBar.setProgress(value));
                }
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            running = false;
        }
    }
}
