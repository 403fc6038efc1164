// Stand-in for the Mintegral ad SDK, which no registry serves. A request is answered on the main looper
// as a real ad is: loaded, video loaded; once shown: shown, completed, end card, closed with the reward.
// failNextRequest, set only by tests, makes the next load fail through onVideoLoadFail.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MTGRewardVideoHandler {
    public static boolean failNextRequest;

    private final String placementId;
    private final String unitId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardVideoListener listener;
    private boolean loaded;

    public MTGRewardVideoHandler(Context context, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        final boolean fail = failNextRequest;
        failNextRequest = false;
        main.post(() -> {
            if (fail) {
                listener.onVideoLoadFail("no ad fill");
                return;
            }
            loaded = true;
            listener.onLoadSuccess(placementId, unitId);
            listener.onVideoLoadSuccess(placementId, unitId);
        });
    }

    public void show(String unitId) {
        main.post(() -> {
            if (!loaded) {
                listener.onShowFail("ad not loaded");
                return;
            }
            loaded = false;
            listener.onAdShow();
            listener.onVideoComplete(placementId, unitId);
            listener.onEndcardShow(placementId, unitId);
            listener.onAdClose(true, "reward", 1f);
        });
    }
}
