/*
 * Runs once the func list is known and applies it in this order: the ad platform lists and
 * per-platform rules first, then the shared ad layer and the SDK, then the web ad URLs, an
 * optional preload, and last the splash. The later steps read AdConfig and AdChannelConfig state
 * that the earlier steps set, so the order of run matters.
 */
package ad.control;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import ad.reward.RewardAdManager;

import app.config.GameConfig;
import app.report.FuncConfig;
import app.splash.SplashBase;
import app.splash.SplashCache;
import app.splash.sdk.GdtSplash;
import app.splash.sdk.TtSplash;
import app.ui.SplashOverlay;
import app.webad.WebAdManager;

import com.dortetix.h5game.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The ad start-up, run on the UI thread once the func list has arrived: the platform lists and
 * rules it sends, the layer ads are shown in, the ad SDK, the web ad's URLs, the Mintegral preload
 * and the splash ad.
 */
public class StartupTask implements Runnable {
    /** Func ids: + platform for its rule ("enabled,type,minutes,videoWeight") and its lock. */
    public static final int RULE_FUNC_BASE = 10200;
    /**
     * The func id is the base plus the platform: platform 2 reads rule func 10202 and lock func
     * 10302.
     */
    public static final int LOCK_FUNC_BASE = 10300;
    /** Func ids of the JSON arrays of package weights and blocked packages. */
    public static final int WEIGHT_FUNC = 10108;
    public static final int BLOCK_FUNC = 10109;
    /** The splash ad's slot in reports and SplashCache. */
    public static final int SPLASH_SLOT = 1;

    @Override
    public void run() {
        AdConfig.loadRewardPlatforms();
        AdConfig.loadExpressPlatforms();
        AdConfig.loadBannerPlatforms();
        AdConfig.loadInteractionPlatforms();
        AdConfig.loadFullScreenPlatforms();
        AdConfig.loadSplashPlatforms();
        // jsonArray never returns null, so weightList and blockList are always arrays, empty when
        // the func is closed or invalid.
        AdConfig.weightList = jsonArray(WEIGHT_FUNC);
        AdConfig.blockList = jsonArray(BLOCK_FUNC);
        // The cached platform configs are cleared so that every get below re-reads them from the
        // func list now present.
        AdChannelConfig.configs.clear();
        // Only the platforms this build can play (GameConfig.adPlatforms) get a rule and a lock.
        for (int platform : GameConfig.adPlatforms) {
            AdConfig.storeRule(platform, RULE_FUNC_BASE + platform);
            AdConfig.applyLockRule(platform, LOCK_FUNC_BASE + platform);
        }

        Activity activity = (Activity) MainActivity.context;
        // The layer is created once and added over the whole activity with MATCH_PARENT (-1) in
        // both directions. A later run reuses it, so views are never doubled.
        if (AdConfig.bannerContainer == null) {
            AdConfig.bannerContainer = new RelativeLayout(activity);
            activity.addContentView(AdConfig.bannerContainer, new ViewGroup.LayoutParams(-1, -1));
        }
        // The density turns the dp sizes the SDKs report into pixels, as the interstitial and feed
        // ads do when they centre and place their views.
        AdConfig.ratio = activity.getResources().getDisplayMetrics().density;
        AdConfig.initAdSdk();
        // The web ad's URLs come from platform 11's config.
        WebAdManager.parseUrls(AdChannelConfig.get(11));

        // The preload happens only when the platform at the current rotation index is "5". For
        // example, rotateIndex 3 over ["1","5"] picks index 1, which is "5", so
        // RewardAdManager.loadNext runs.
        if (AdConfig.rewardPlatforms != null && AdConfig.rewardPlatforms.length > 0
                && "5".equals(AdConfig.rewardPlatforms[AdConfig.rotateIndex % AdConfig.rewardPlatforms.length])) {
            RewardAdManager.loadNext();
        }
        // The splash comes last because it needs the splash list and the configs loaded above.
        showSplash();
    }

    /**
     * Returns the func's params parsed as a JSON array, or an empty array when the func is closed
     * or its params are not valid JSON.
     */
    private static JSONArray jsonArray(int funcId) {
        if (FuncConfig.isFuncOpen(funcId)) {
            try {
                return new JSONArray(FuncConfig.getFuncParams(funcId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONArray();
    }

    /** The first platform of splashPlatforms shows its splash ad over the loading overlay. */
    private static void showSplash() {
        // Nothing is shown when no splash platform is listed, the overlay has already finished
        // loading, or there is no container to show the splash in.
        if (AdConfig.splashPlatforms == null || AdConfig.splashPlatforms.length == 0 || SplashOverlay.loaded
                || SplashOverlay.getSplashContainer() == null) {
            return;
        }
        int platform = Integer.parseInt(AdConfig.splashPlatforms[0]);
        // Only platforms 2 and 1 have splash classes; any other first entry ends here without a
        // splash.
        SplashBase splash = platform == 2 ? new GdtSplash(SPLASH_SLOT) : platform == 1 ? new TtSplash(SPLASH_SLOT) : null;
        if (splash == null) {
            return;
        }
        splash.loadFromJson(AdChannelConfig.get(platform));
        // A config with no splash codes shows nothing. Otherwise the splash is registered under
        // SPLASH_SLOT and shown with its first code id.
        if (!splash.codeIds.isEmpty()) {
            SplashCache.cache.put(SPLASH_SLOT, splash);
            splash.show(splash.codeIds.get(0));
        }
    }
}
