// Stand-in for the GDT (Tencent) ad SDK, which no registry serves: a banner is a plain coloured view.
// loadAD answers on the main looper (received, then exposed); a tap reports a click.
// failNextRequest, set only by tests, makes the next load fail through onNoAD.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    public static boolean failNextRequest;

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
    }

    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        final boolean fail = failNextRequest;
        failNextRequest = false;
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
