// Stand-in for the GDT (Tencent) ad SDK, which no registry serves: a banner is a plain coloured view.
// loadAD answers on the main looper (received, then exposed); a tap reports a click, a tap on its
// close mark (a dark square in the top right corner, `closeMark`) a close.
// While noFill is set (only tests set it), every load fails through onNoAD, as with no ad to fill.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    public static boolean noFill;

    public final View closeMark;
    private final UnifiedBannerADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
        setBackgroundColor(Color.rgb(255, 193, 7));
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        setMinimumWidth(width);
        setMinimumHeight((int) (width / 6.4f));
        setOnClickListener(v -> listener.onADClicked());
        closeMark = new View(activity);
        closeMark.setBackgroundColor(Color.rgb(66, 66, 66));
        closeMark.setOnClickListener(v -> listener.onADClosed());
        int size = (int) (width / 16f);
        addView(closeMark, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    /**
     * This is ignored here, so the banner never reloads on its own, while in GDT it sets how many
     * seconds pass between automatic refreshes.
     */
    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        final boolean fail = noFill;
        main.post(() -> {
            if (fail) {
                listener.onNoAD(new AdError(5004, "no ad fill"));
                return;
            }
            listener.onADReceive();
            listener.onADExposure();
        });
    }

    public void destroy() {
        main.removeCallbacksAndMessages(null);
    }
}
