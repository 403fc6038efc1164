// Stand-in for the Pangle (ByteDance) ad SDK, which no registry serves. Each load is answered on the main
// looper as a real ad is: a banner list, a rewarded video or a splash ad whose views are plain coloured
// views. failNextRequest, set only by tests, makes the next load fail through onError.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    public static boolean failNextRequest;
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    private static boolean takeFailure() {
        boolean fail = failNextRequest;
        failNextRequest = false;
        return fail;
    }

    public void loadBannerExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        final boolean fail = takeFailure();
        MAIN.post(() -> {
            if (fail) {
                listener.onError(20001, "no ad fill");
                return;
            }
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(new TTNativeExpressAd(context, slot.expressWidth, slot.expressHeight));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        final boolean fail = takeFailure();
        MAIN.post(() -> {
            if (fail) {
                listener.onError(20001, "no ad fill");
                return;
            }
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot.codeId));
            listener.onRewardVideoCached();
        });
    }

    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeoutMillis) {
        final boolean fail = takeFailure();
        MAIN.post(() -> {
            if (fail) {
                listener.onError(20001, "no ad fill");
                return;
            }
            listener.onSplashAdLoad(new TTSplashAd(context));
        });
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
