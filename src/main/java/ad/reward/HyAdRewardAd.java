package ad.reward;

import android.app.Activity;

import app.report.ActionReporter;

import com.hytt.hyadxopensdk.hyadxopenad.HyAdXOpenMotivateVideoAd;
import com.dortetix.h5game.MainActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * HyAdX open-SDK rewarded video; callbacks arrive through HyAdRewardListener.
 */
public class HyAdRewardAd extends VideoReportBase {
    public static ChangeQuickRedirect changeQuickRedirect;
    public HyAdXOpenMotivateVideoAd motivateVideoAd;
    public HyAdRewardAd selfAd;
    public int adPosition;

    @Override
    public void requestAd(final String placementId, int adPosition, boolean preload, boolean isSingle) {
        if (PatchProxy.proxy(new Object[]{placementId, new Integer(adPosition), new Byte(preload ? (byte) 1 : (byte) 0), new Byte(isSingle ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 547, new Class[]{String.class, Integer.TYPE, Boolean.TYPE, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        this.isSingle = isSingle;
        selfAd = this;
        this.adPosition = adPosition;
        this.platform = 10;
        this.title = placementId;
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 548, new Class[0], Void.TYPE).isSupported) {
            this.completed = false;
            this.rawData = null;
            this.packageName = "";
            this.adId = "";
            this.startTime = 0L;
            // Action "2001" with "0" marks the request; the listener reports the same action with
            // the SDK's result code.
            ActionReporter.reportAction("2001", "0");
            /**
             * 初始化激励视频对象
             */
            this.motivateVideoAd = new HyAdXOpenMotivateVideoAd((Activity) MainActivity.context, this.title, new HyAdRewardListener(this));
            this.motivateVideoAd.load();
        }
    }

    @Override
    public String getItemKey() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 550, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // adId stays "" until parseAdData fills it; with adPosition 2 that gives "_2".
        return this.adId + "_" + this.adPosition;
    }

    @Override
    public void prepare() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 549, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (this.motivateVideoAd != null) {
            // Shows whenever a request has created the object, without checking that it loaded;
            // not-ready is reported only before the first request.
            this.motivateVideoAd.show();
        } else {
            AdVideoManager.onVideoError(this.selfAd);
        }
    }
}
