// Stand-in for the HyAdX ad SDK, which no registry serves. A request is answered on the main looper as a
// real ad is: filled (code 200; the answer is kept in the inner ad object) and its video downloaded; once
// shown: shown, played, closed. Showing an ad that has not filled fails. While noFill is set (only
// tests set it), every load fails (onAdFailed).
package com.hytt.hyadxopensdk.hyadxopenad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.hytt.hyadxopensdk.interfoot.HyAdXOpenListener;
import com.hytt.hyadxsdk.ad.HyAdXMotivateVideoAd;

public class HyAdXOpenMotivateVideoAd {
    public static boolean noFill;

    private final HyAdXMotivateVideoAd ad = new HyAdXMotivateVideoAd();
    private final Activity activity;
    private final String placementId;
    private final HyAdXOpenListener listener;

    public HyAdXOpenMotivateVideoAd(Activity activity, String placementId, HyAdXOpenListener listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        final boolean fail = noFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                listener.onAdFailed(204, "no ad fill");
                return;
            }
            ad.fill(placementId);
            listener.onAdFill(200, "success", new View(activity));
            listener.onVideoDownloadSuccess(200, "success");
        });
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ad.filled()) {
                listener.onAdFailed(-1, "ad not ready");
                return;
            }
            ad.clear();
            listener.onAdShow(200, "success");
            listener.onVideoPlayStart(200, "success");
            listener.onVideoPlayEnd(200, "success");
            listener.onAdClose(200, "success");
        });
    }
}
