package ad.reward;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.dortetix.h5game.MainActivity;

public class TtRewardAd extends VideoReportBase {
    public TTAdNative adNative;
    public int adIndex;
    public TtRewardAd self;
    public TTRewardVideoAd rewardAd;
    public boolean downloadStarted;
    public boolean downloadFinished;
    public boolean installPending;
    public boolean closed;

    /**
     * index becomes adIndex, the suffix of getItemKey. init runs before the load so flags from the
     * previous ad cannot affect callbacks for this one.
     */
    @Override
    public void requestTtAd(TTAdNative adNativeObj, String name, int index, boolean preload, boolean isSingle) {
        adNative = adNativeObj;
        adIndex = index;
        self = this;
        platform = 1;
        this.isSingle = isSingle;
        title = name;
        init();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(title)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(1)
                .build();
        adNative.loadRewardVideoAd(adSlot, new TtRewardListener(this));
    }

    // Clears the state of the previous request before a new load
    private void init() {
        startTime = 0L;
        completed = false;
        rawData = null;
        downloadStarted = false;
        downloadFinished = false;
        installPending = false;
        closed = false;
    }

    @Override
    public String getItemKey() {
        return adId + "_" + adIndex;
    }

    /**
     * rewardAd is cleared after showing, so each loaded ad is shown at most once. Without one, a
     * show error is reported.
     */
    @Override
    public void prepare() {
        if (rewardAd != null) {
            // Requires MainActivity.context to be an Activity, or the cast throws.
            rewardAd.showRewardVideoAd((Activity) MainActivity.context);
            rewardAd = null;
        } else {
            AdVideoManager.onVideoError(self);
        }
    }
}
