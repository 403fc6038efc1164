// Stand-in for the GDT (Tencent) ad SDK, which no registry serves. A request is answered on the main
// looper as a real ad is: loaded and cached; once shown: shown, exposed, rewarded, completed, closed.
// The loaded ad's material is a JSON object in the delegate, where the SDK keeps it.
// While noFill is set (only tests set it), every load fails through onError, as with no ad to fill.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.pi.RVADI;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardVideoAD {
    public static boolean noFill;
    /** How long a loaded ad may still be shown. */
    private static final long VALID_MILLIS = 30 * 60 * 1000L;

    private final RewardVideoADListener listener;
    private final Ad delegate = new Ad();

    /** The loaded ad. */
    static final class Ad implements RVADI {
        JSONObject data;
        boolean shown;
        long expireTimestamp;
    }

    /**
     * The context, app id and position id are ignored here, while in GDT they choose the ad slot
     * that is requested.
     */
    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    static JSONObject material(String posId) {
        try {
            return new JSONObject().put("advertiser_id", "gdt_" + posId)
                    .put("ext", new JSONObject().put("appname", "Advertised App").put("pkg_name", "com.example.advertised.gdt")
                            .put("pkgsize", 1024).put("pkgurl", "https://cdn.game.example/ad/gdt.apk"))
                    .put("img2", "https://cdn.game.example/ad/gdt.png").put("video", "https://cdn.game.example/ad/gdt.mp4")
                    .put("video_file_size", 2048);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void loadAD() {
        final boolean fail = noFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                listener.onError(new AdError(5004, "no ad fill"));
                return;
            }
            delegate.data = material(String.valueOf(SystemClock.uptimeMillis()));
            delegate.expireTimestamp = SystemClock.elapsedRealtime() + VALID_MILLIS;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public boolean hasShown() {
        return delegate.shown;
    }

    public long getExpireTimestamp() {
        return delegate.expireTimestamp;
    }

    public void showAD() {
        delegate.shown = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onReward();
            listener.onVideoComplete();
            listener.onADClose();
        });
    }

    public Map<String, Object> getExts() {
        Map<String, Object> exts = new HashMap<>();
        exts.put("clickUrl", delegate.data == null ? "" : delegate.data.optJSONObject("ext").optString("pkgurl"));
        return exts;
    }
}
