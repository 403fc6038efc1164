// Stand-in for the GDT (Tencent) ad SDK, which no registry serves: the splash ad is a plain coloured view
// put into the container; it is presented and exposed, ticks, and is dismissed after its 5 s on the main
// looper. A tap reports a click. While noFill is set (only tests set it), every fetch fails (onNoAD).
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    public static boolean noFill;
    private static final long SHOW_MILLIS = 5000;

    private final Activity activity;
    private final SplashADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        final boolean fail = noFill;
        main.post(() -> {
            if (fail) {
                listener.onNoAD(new AdError(4011, "splash ad fetch failed"));
                return;
            }
            View ad = new View(activity);
            ad.setBackgroundColor(Color.rgb(3, 169, 244));
            ad.setOnClickListener(v -> listener.onADClicked());
            container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onADPresent();
            listener.onADExposure();
            // There is only one tick here, with the full 5 s left, while GDT's countdown ticks
            // again as the time runs down.
            listener.onADTick(SHOW_MILLIS);
            main.postDelayed(listener::onADDismissed, SHOW_MILLIS);
        });
    }
}
