/*
 * Runs once the decor view it is posted to is attached. detect writes into the helper's shared
 * property, and that same object goes to the callback, so a later run changes what an earlier
 * callback received.
 */
package lib.screen.notch.core;

import android.app.Activity;

import lib.screen.notch.NotchCallback;

/** Posted to the decor view: once it is attached, measures the cutout and calls back. */
public class NotchRunnable implements Runnable {
    private final NotchHelper helper;
    private final Activity activity;
    private final NotchCallback callback;

    public NotchRunnable(NotchHelper helper, Activity activity, NotchCallback callback) {
        this.helper = helper;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        helper.detect(activity.getWindow().getDecorView());
        callback.onNotchReady(helper.property);
    }
}
