/*
 * Loads and shows a Mintegral rewarded video, one placement at a time, on top of the shared
 * reporting base class. selectPlacement must run first: it reads a pipe-separated placement list
 * from config into a static array once, then picks one entry by index. requestAd resets per-ad
 * state and starts a load whose callbacks go to MintegralRewardListener. prepare shows a loaded
 * video, or sets showWhenReady while the load is pending.
 */
package ad.reward;

import android.util.Log;

import ad.control.AdChannelConfig;
import com.dortetix.h5game.MainActivity;
import com.mintegral.msdk.out.MTGRewardVideoHandler;

public class MintegralRewardAd extends VideoReportBase {
    public static String[] placementIds;
    public MintegralRewardAd self;
    public int adIndex;
    public MTGRewardVideoHandler videoHandler;
    public String placementId;
    public boolean loaded;
    public boolean showWhenReady;

    @Override
    public void requestAd(String name, int index, boolean preload, boolean isSingle) {
        adIndex = index;
        self = this;
        this.isSingle = isSingle;
        platform = 5;
        title = name;
        init();
        // Uses the placementId set by selectPlacement, and builds a new handler for every request.
        videoHandler = new MTGRewardVideoHandler(MainActivity.context, placementId, title);
        videoHandler.setRewardVideoListener(new MintegralRewardListener(this));
        videoHandler.load();
    }

    // Clears the state of the previous request before a new load
    private void init() {
        completed = false;
        rawData = null;
        packageName = "";
        adId = "";
        startTime = 0L;
        showWhenReady = false;
        loaded = false;
    }

    @Override
    public String getItemKey() {
        return adId + "_" + adIndex;
    }

    @Override
    public void prepare() {
        if (videoHandler != null) {
            if (!loaded) {
                showWhenReady = true;
            } else {
                videoHandler.show(title);
                // Cleared after showing, so a second prepare without a new request takes the error
                // branch.
                videoHandler = null;
            }
        } else {
            RewardAdManager.loading = false;
            Log.w("2019mtg", "showerr");
        }
    }

    public boolean selectPlacement(int index) {
        // Example: "a|b" gives two placements, so index 1 returns true and index 2 returns false.
        if (placementIds == null) {
            placementId = AdChannelConfig.getAdParam(5, "video");
            placementIds = placementId.split("\\|");
        }
        if (index < placementIds.length) {
            placementId = placementIds[index];
            return true;
        } else {
            return false;
        }
    }
}
