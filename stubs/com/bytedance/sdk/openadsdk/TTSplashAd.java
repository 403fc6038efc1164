// Stand-in for the Pangle (ByteDance) ad SDK: a loaded splash ad whose view is a plain coloured view.
// Once its listener is set it is shown, and its 5 s run out on the main looper; a tap reports a click.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class TTSplashAd {
    private static final long SHOW_MILLIS = 5000;
    private final View view;

    TTSplashAd(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.rgb(0, 150, 136));
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(final AdInteractionListener listener) {
        view.setOnClickListener(v -> listener.onAdClicked(v, 1));
        TTAdNative.MAIN.post(() -> listener.onAdShow(view, 1));
        TTAdNative.MAIN.postDelayed(listener::onAdTimeOver, SHOW_MILLIS);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
