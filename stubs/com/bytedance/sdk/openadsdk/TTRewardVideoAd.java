// Stand-in for the Pangle (ByteDance) ad SDK: a loaded rewarded video. Shown, it answers on the main
// looper as a watched video does: shown, completed, reward verified, closed. Its material (the
// advertised app, one per code, and video) is a JSON object, as the SDK keeps it.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class TTRewardVideoAd {
    private final JSONObject material;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(String codeId) {
        try {
            material = new JSONObject().put("open_ad_sdk_download_extra", new JSONObject().put("material_meta", new JSONObject()
                    .put("ad_id", "tt_" + codeId)
                    .put("app", new JSONObject().put("package_name", "com.example.advertised." + codeId).put("app_name", "Advertised App")
                            .put("app_size", 1024).put("download_url", "https://cdn.game.example/ad/tt.apk"))
                    .put("icon", new JSONObject().put("url", "https://cdn.game.example/ad/tt.png"))
                    .put("video", new JSONObject().put("video_url", "https://cdn.game.example/ad/tt.mp4").put("file_hash", "0123456789abcdef"))));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored in this stub, so no download progress is ever reported; the Pangle SDK keeps the
     * listener for the ad's app download.
     */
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
