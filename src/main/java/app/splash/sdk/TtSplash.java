/*
 * Loads a splash ad through the shared AdConfig.adNative and places the returned view into the
 * inherited container. Load errors, timeouts and null ads all dismiss without a close report. On
 * success the interaction listener reports exposure when the SDK shows the ad, reports clicks, and
 * on skip or time-over dismisses and reports a close.
 */
package app.splash.sdk;

import android.util.Log;
import android.view.View;

import ad.control.AdConfig;
import app.splash.SplashBase;
import app.ui.SplashOverlay;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

public class TtSplash extends SplashBase {


    public String logTag = "TT_Splash";

    public TtSplash(int slot) {
        super(slot);
    }


    @Override
    public void show(String codeId) {
        // The request asks for deep-link support and images sized 1080 by 1920.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        // The third argument is the load timeout in milliseconds; after it, onTimeout dismisses
        // the overlay.
        AdConfig.adNative.loadSplashAd(adSlot, new TtSplashLoadListener(), 3000);
    }


    public class TtSplashLoadListener implements TTAdNative.SplashAdListener {
        @Override
        public void onError(int code, String message) {
            Log.e(logTag, "onError: " + code + " | " + message);
            dismiss();
        }

        @Override
        public void onTimeout() {
            dismiss();
        }

        @Override
        public void onSplashAdLoad(TTSplashAd ttSplashAd) {
            // A null ad is treated like a load failure.
            if (ttSplashAd == null) {
                dismiss();
                return;
            }
            if (!adPresented)
                SplashOverlay.switchLogoAndProgress(true);
            else
                SplashOverlay.setProgressVisible(false);

            View view = ttSplashAd.getSplashView();
            // The SDK view goes into the container taken in the constructor, which is the view
            // dismiss later detaches.
            container.addView(view);

            // The listener is attached after the view is added, and it is what produces the
            // expose, click and close reports.
            ttSplashAd.setSplashInteractionListener(new TtInteractionListener());
        }
    }


    public class TtInteractionListener implements TTSplashAd.AdInteractionListener {
        @Override
        public void onAdClicked(View view, int type) {
            reportClick();
        }

        @Override
        public void onAdShow(View view, int type) {
            reportExpose();
        }

        @Override
        public void onAdSkip() {
            // Skip and time-over dismiss first and then report the close, the reverse of
            // GdtSplash's order.
            dismiss();
            reportClose();
        }

        @Override
        public void onAdTimeOver() {
            dismiss();
            reportClose();
        }
    }


}
