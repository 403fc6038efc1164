// Stand-in for the GDT (Tencent) ad SDK, which no registry serves. A request is answered on the main
// looper as a real ad is: loaded and cached; once shown: shown, exposed, rewarded, completed, closed.
// failNextRequest, set only by tests, makes the next load fail through onError.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {
    public static boolean failNextRequest;
    /** How long a loaded ad may still be shown. */
    private static final long VALID_MILLIS = 30 * 60 * 1000L;

    private final RewardVideoADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object> exts = new HashMap<>();
    private boolean shown;
    private long expireTimestamp;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.listener = listener;
        exts.put("clickUrl", "");
    }

    public void loadAD() {
        final boolean fail = failNextRequest;
        failNextRequest = false;
        main.post(() -> {
            if (fail) {
                listener.onError(new AdError(5004, "no ad fill"));
                return;
            }
            expireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }

    public void showAD() {
        shown = true;
        main.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onReward();
            listener.onVideoComplete();
            listener.onADClose();
        });
    }

    public Map<String, Object> getExts() {
        return exts;
    }
}
