/*
 * Wraps the app's callback so that detection can report from any thread. The result is posted to
 * the activity's UI thread, and runOnUiThread runs it at once if the call is already on that
 * thread.
 */
package lib.screen.notch;

import android.app.Activity;

import lib.screen.notch.args.NotchProperty;
import lib.screen.notch.core.OnNotchCallBack;

/** Hands the detection result to the app's callback on the activity's UI thread. */
public class NotchCallback implements OnNotchCallBack {
    private final Activity activity;
    private final OnNotchCallBack callBack;

    public NotchCallback(Activity activity, OnNotchCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    @Override
    public void onNotchReady(final NotchProperty property) {
        activity.runOnUiThread(() -> callBack.onNotchReady(property));
    }
}
