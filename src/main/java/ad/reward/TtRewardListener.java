/*
 * Handles load results for a TtRewardAd and attaches the per-ad interaction and download callbacks
 * that drive its report calls. On a successful load it extracts the raw ad data and parses it. It
 * then stores the ad on its owner, attaches both listeners, makes sure adId is not empty, and
 * caches the item with AdVideoManager. A load error marks the item done instead. The owner's
 * flags, reset before each load, decide which reports fire and keep the start and finish reports
 * to one each per ad.
 */
package ad.reward;

import android.util.Log;

import app.download.listener.DownloadTask;
import app.share.AdObjectFinder;
import app.share.AppConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class TtRewardListener implements TTAdNative.RewardVideoAdListener {
    public final TtRewardAd owner;

    public TtRewardListener(TtRewardAd owner) {
        this.owner = owner;
    }

    @Override
    public void onError(int code, String errmsg) {
        AdVideoManager.onItemDone(owner.self, 1);
        Log.w("2019csjtt", code + "-" + errmsg);
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        // Parsing must run before the adId check below, which fills adId only if parsing left it
        // empty.
        owner.rawData = AdObjectFinder.searchAdData(ad);
        owner.parseAdData();
        // Stored here so that prepare can show it; prepare clears it after showing.
        owner.rewardAd = ad;
        owner.rewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                Log.v("idiom_app", "onTTAdShow");
                owner.reportView();
            }

            @Override
            public void onAdVideoBarClick() {
                Log.w("idiom_app", "onAdVideoBarClick");
                // Records that a click happened, which onInstalled requires before it reports
                // anything.
                owner.installPending = true;
                owner.reportStart();
            }

            @Override
            public void onAdClose() {
                // Set before the reports so that any download callbacks arriving after close are
                // ignored.
                owner.closed = true;
                owner.reportComplete();
                AdVideoManager.onPlayEnd(owner.self, 1, owner.completed);
            }

            @Override
            public void onVideoComplete() {
                // completed stays true only if the video played to the end. A skip or video error
                // clears it, and onAdClose passes it on.
                owner.completed = true;
            }

            @Override
            public void onVideoError() {
                Log.w("2019csjtt", "onVideoError");
                if (AppConfig.getInstance().hasCurrentNetwork())
                    owner.reportInstall();
                owner.completed = false;
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
            }

            @Override
            public void onSkippedVideo() {
                owner.completed = false;
            }
        });
        owner.rewardAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long total, long current, String fileName, String appName) {
                // onDownloadActive fires repeatedly during one download, and the flag limits the
                // start report to the first call.
                if (!owner.downloadStarted) {
                    owner.downloadStarted = true;
                    owner.reportDownloadStart();
                }
            }

            @Override
            public void onDownloadPaused(long total, long current, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long total, long current, String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long total, String fileName, String appName) {
                // Ignored after close, and reported at most once per ad.
                if (owner.closed) return;
                if (!owner.downloadFinished) {
                    owner.downloadFinished = true;
                    owner.reportDownloadFinish();
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (!owner.installPending || owner.closed || owner.packageName.equals(""))
                    return;
                // Example: after a finished download, reportActive runs. With no finished download
                // seen and the package found installed, reportPlay runs.
                boolean play = DownloadTask.isInstalled(owner.packageName);
                owner.installPending = false;
                if (play && !owner.downloadFinished) {
                    owner.reportPlay();
                } else {
                    owner.reportActive();
                }
                // Resetting this lets a later click and download be reported again.
                owner.downloadFinished = false;
            }
        });
        // Uses the load time in milliseconds when no id was parsed, so getItemKey never starts with
        // an empty id.
        if (owner.adId == null || owner.adId.equals(""))
            owner.adId = System.currentTimeMillis() + "";
        AdVideoManager.cacheItem(owner.self, 1);
    }

    @Override
    public void onRewardVideoCached() {
    }
}
