/*
 * Loads one Pangle express ad as an interstitial, centres it in the shared ad layer and reports
 * its events on "showInteraction". At most one interstitial lives at a time: a new load first
 * closes the previous one through close, which is also what a tap and an external caller use to
 * remove it. currentAd and adView are the shared state that close tears down.
 */
package ad.interaction;

import android.view.View;

import ad.control.AdChannelConfig;
import ad.control.AdConfig;

import app.web.bridge.CallbackDispatcher;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * The interstitial: an express ad of the first platform of interactionPlatforms (the Pangle SDK, code
 * "interaction" of its config) shown in the middle of the page; a tap on it closes it. The page
 * hears show, click and close, or the error, on "showInteraction".
 */
public class InteractionAdManager {
    /**
     * The interstitial now loaded, or null; close uses null to know there is nothing to remove.
     */
    public static TTNativeExpressAd currentAd;
    /**
     * The rendered view inside AdConfig.bannerContainer; it stays null until rendering succeeds.
     */
    public static View adView;

    public static void show() {
        // Only platform "1" first in the interstitial list gives a code; otherwise "" leads to the
        // error message.
        String codeId = AdConfig.interactionPlatforms == null || AdConfig.interactionPlatforms.length == 0 || !"1".equals(AdConfig.interactionPlatforms[0])
                ? "" : AdChannelConfig.get(1).optString("interaction");
        if (codeId.isEmpty() || AdConfig.adNative == null) {
            CallbackDispatcher.dispatch("showInteraction", 0, "没有配置此平台广告序列", true);
            return;
        }
        // One ad is asked for at an express size of 300x300.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setExpressViewAcceptedSize(300, 300).setAdCount(1).build();
        AdConfig.adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                CallbackDispatcher.dispatch("showInteraction", 0, message, true);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Any earlier interstitial is removed first, and the page hears its close before
                // the new one shows.
                close();
                currentAd = ads.get(0);
                currentAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        // A tap reports the click and then closes the ad, so the page gets clicked
                        // followed by close.
                        CallbackDispatcher.dispatch("showInteraction", 1, "{\"msg\":\"clicked\",\"channel\":1}", false);
                        close();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        CallbackDispatcher.dispatch("showInteraction", 1, "{\"msg\":\"show\",\"channel\":1}", false);
                    }

                    @Override
                    public void onRenderFail(View view, String message, int code) {
                        CallbackDispatcher.dispatch("showInteraction", 0, message, true);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The ad is centred: the container's pixel size minus the ad's dp size
                        // times density, halved. For example, container 1080, width 300, ratio 3
                        // gives (1080 - 900) * 0.5 = 90.
                        view.setX((AdConfig.bannerContainer.getWidth() - width * AdConfig.ratio) * 0.5f);
                        view.setY((AdConfig.bannerContainer.getHeight() - height * AdConfig.ratio) * 0.5f);
                        AdConfig.bannerContainer.addView(view);
                        adView = view;
                    }
                });
                // Rendering leads to onRenderSuccess, which places the view, or to onRenderFail,
                // which sends the error.
                currentAd.render();
            }
        });
    }

    /** Takes the interstitial away and tells the page it closed. */
    public static void close() {
        // Returning early when nothing is shown keeps a second call from sending a duplicate
        // close.
        if (currentAd == null) {
            return;
        }
        if (adView != null) {
            // The view exists only after a successful render, so a failed render skips the removal
            // but still destroys the ad.
            AdConfig.bannerContainer.removeView(adView);
            adView = null;
        }
        currentAd.destroy();
        currentAd = null;
        CallbackDispatcher.dispatch("showInteraction", 1, "{\"msg\":\"close\",\"channel\":1}", true);
    }
}
