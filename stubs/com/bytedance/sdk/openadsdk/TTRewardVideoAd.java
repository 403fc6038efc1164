// Stand-in for the Pangle (ByteDance) ad SDK: a loaded rewarded video. Shown, it answers on the main
// looper as a watched video does: shown, completed, reward verified, closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showRewardVideoAd(Activity activity) {
        final RewardAdInteractionListener l = listener;
        TTAdNative.MAIN.post(() -> {
            l.onAdShow();
            l.onVideoComplete();
            l.onRewardVerify(true, 1, "reward");
            l.onAdClose();
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verified, int amount, String name);

        void onSkippedVideo();
    }
}
