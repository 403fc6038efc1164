// Stand-in for the HyAdX ad SDK, which no registry serves. A request is answered on the main looper as a
// real ad is: filled (code 200) and its video downloaded; once shown: shown, played, closed. Showing an
// ad that has not filled fails. failNextRequest, set only by tests, makes the next load fail (onAdFailed).
package com.hytt.hyadxopensdk.hyadxopenad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.hytt.hyadxopensdk.interfoot.HyAdXOpenListener;

public class HyAdXOpenMotivateVideoAd {
    public static boolean failNextRequest;

    private final Activity activity;
    private final HyAdXOpenListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean filled;

    public HyAdXOpenMotivateVideoAd(Activity activity, String placementId, HyAdXOpenListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void load() {
        final boolean fail = failNextRequest;
        failNextRequest = false;
        main.post(() -> {
            if (fail) {
                listener.onAdFailed(204, "no ad fill");
                return;
            }
            filled = true;
            listener.onAdFill(200, "success", new View(activity));
            listener.onVideoDownloadSuccess(200, "success");
        });
    }

    public void show() {
        main.post(() -> {
            if (!filled) {
                listener.onAdFailed(-1, "ad not ready");
                return;
            }
            filled = false;
            listener.onAdShow(200, "success");
            listener.onVideoPlayStart(200, "success");
            listener.onVideoPlayEnd(200, "success");
            listener.onAdClose(200, "success");
        });
    }
}
