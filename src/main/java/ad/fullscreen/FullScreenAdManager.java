/*
 * Loads and plays one full-screen video through the Pangle reward video API and reports its life
 * cycle to the page over the bridge. Each call starts a fresh load, and nothing is kept between
 * calls apart from the per-ad completion flag. Every outcome sends a message on
 * "showFullScreenVideo". The last argument is false for intermediate events (show, click) and true
 * for the ones that end the exchange (close, load error, video error).
 */
package ad.fullscreen;

import android.app.Activity;

import ad.control.AdChannelConfig;
import ad.control.AdConfig;

import app.web.bridge.CallbackDispatcher;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dortetix.h5game.MainActivity;

/**
 * The full-screen video: a video of the first platform of fullScreenPlatforms (the Pangle SDK, code
 * "fullscreen" of its config) played at once. The page hears show, then close with whether it was
 * watched to the end, or the error, on "showFullScreenVideo".
 */
public class FullScreenAdManager {
    public static void show() {
        // A code is used only when the first full-screen platform is "1". Any other platform, or
        // an empty list, yields "" and falls into the error below.
        String codeId = AdConfig.fullScreenPlatforms == null || AdConfig.fullScreenPlatforms.length == 0 || !"1".equals(AdConfig.fullScreenPlatforms[0])
                ? "" : AdChannelConfig.get(1).optString("fullscreen");
        // The error is also sent when the SDK has not been initialised, which leaves adNative
        // null.
        if (codeId.isEmpty() || AdConfig.adNative == null) {
            CallbackDispatcher.dispatch("showFullScreenVideo", 0, "没有配置此平台广告序列", true);
            return;
        }
        // The requested image size is 1080x1920 with orientation 1.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setImageAcceptedSize(1080, 1920).setOrientation(1).build();
        AdConfig.adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                CallbackDispatcher.dispatch("showFullScreenVideo", 0, message, true);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // A one-element array lets the listener's callbacks share a mutable flag.
                // onVideoComplete sets it, and onAdClose sends it as complete 1 or 0.
                final boolean[] complete = {false};
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        CallbackDispatcher.dispatch("showFullScreenVideo", 1, "{\"msg\":\"show\",\"channel\":1}", false);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        CallbackDispatcher.dispatch("showFullScreenVideo", 1, "{\"msg\":\"clicked\",\"channel\":1}", false);
                    }

                    @Override
                    public void onAdClose() {
                        CallbackDispatcher.dispatch("showFullScreenVideo", 1, "{\"msg\":\"close\",\"channel\":1,\"complete\":" + (complete[0] ? 1 : 0) + "}", true);
                    }

                    @Override
                    public void onVideoComplete() {
                        complete[0] = true;
                    }

                    @Override
                    public void onVideoError() {
                        CallbackDispatcher.dispatch("showFullScreenVideo", 0, "video error", true);
                    }

                    // Reward verification and skips are not reported; only onVideoComplete decides
                    // the complete value sent on close.
                    @Override
                    public void onRewardVerify(boolean verified, int amount, String name) {
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                // The video is shown as soon as it loads, over MainActivity.
                ad.showRewardVideoAd((Activity) MainActivity.context);
            }

            @Override
            public void onRewardVideoCached() {
            }
        });
    }
}
