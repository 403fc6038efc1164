// Stand-in for the Mintegral ad SDK, which no registry serves. A request is answered on the main looper
// as a real ad is: loaded, video loaded; once shown: shown, completed, end card, closed with the reward.
// The loaded ad's material is kept as the SDK keeps it, in a list of campaigns.
// While noFill is set (only tests set it), every load fails through onVideoLoadFail.
package com.mintegral.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mintegral.msdk.base.entity.CampaignEx;

import java.util.ArrayList;

public class MTGRewardVideoHandler {
    public static boolean noFill;

    private final ArrayList<CampaignEx> campaigns = new ArrayList<>();
    private final String placementId;
    private final String unitId;
    private RewardVideoListener listener;

    public MTGRewardVideoHandler(Context context, String placementId, String unitId) {
        this.placementId = placementId;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        final boolean fail = noFill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                listener.onVideoLoadFail("no ad fill");
                return;
            }
            campaigns.add(new CampaignEx(unitId));
            listener.onLoadSuccess(placementId, unitId);
            listener.onVideoLoadSuccess(placementId, unitId);
        });
    }

    public void show(String unitId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (campaigns.isEmpty()) {
                listener.onShowFail("ad not loaded");
                return;
            }
            campaigns.clear();
            listener.onAdShow();
            listener.onVideoComplete(placementId, unitId);
            listener.onEndcardShow(placementId, unitId);
            // The ad is always reported as watched to the end with a fixed reward, while the SDK
            // reports whether the user watched it through and the reward set for the unit.
            listener.onAdClose(true, "reward", 1f);
        });
    }
}
