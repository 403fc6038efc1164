// Stand-in for the Pangle (ByteDance) ad SDK, which no registry serves. Each load is answered on the main
// looper as a real ad is: a banner list, a rewarded video or a splash ad whose views are plain coloured
// views. While noFill is set (only tests set it), every load fails through onError, as with no ad to fill.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    public static boolean noFill;
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadBannerExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        final boolean fail = noFill;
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
        final boolean fail = noFill;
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
        final boolean fail = noFill;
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
