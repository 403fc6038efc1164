package ad.control;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import ad.reward.AdVideoManager;

import app.config.GameConfig;
import app.report.FuncConfig;
import app.share.AppConfig;
import app.tracker.ToastLogger;
import app.ui.AppUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dortetix.h5game.MainActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.dortetix.h5game.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static ad settings shared across the app. Each method first asks PatchProxy whether a Robust hot
 * patch handles it, and if so returns the patch's result instead.
 */
public class AdConfig {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static JSONArray weightList;

    public static JSONArray blockList;

    public static String[] rewardPlatforms;

    public static String[] expressPlatforms;
    public static String[] bannerPlatforms;
    public static String[] interactionPlatforms;
    public static String[] fullScreenPlatforms;
    public static String[] splashPlatforms;

    public static float ratio;

    public static HashMap<Integer, AdRule> ruleMap = new HashMap<>();

    public static TTAdManager adManager;

    public static TTAdNative adNative;

    /**
     * Zero means no lock. applyLockRule sets it to the locked platform, and after that pickNextId
     * always returns 0.
     */
    public static int lockedPlatform = 0;
    /**
     * Position in rewardPlatforms where pickNextId starts its search. That method reads it but never
     * advances it.
     */
    public static int rotateIndex = 0;

    /**
     * Comma-joined slot fields from the lock params, e.g. "k:2:7:9" gives "7,9".
     */
    public static String lockedSlots;
    public static String lockKey;

    public static RelativeLayout bannerContainer;

    /**
     * Reads params shaped "key:days:slot:slot..." and applies the lock only when key equals
     * lockKey and the lock day has been reached. Empty params, fewer than two fields or a
     * different key leave state unchanged.
     */
    public static void applyLockRule(final int platform, int func) {
        if (PatchProxy.proxy(new Object[]{platform, func}, null, changeQuickRedirect, true, 318, new Class[]{int.class, int.class}, void.class).isSupported) {
            return;
        }

        if (FuncConfig.isFuncOpen(func)) {
            // Platform 5 only gets an error dialog, posted to the UI thread because dialogs must be
            // built there, and is not locked.
            if (platform == 5 && !PatchProxy.proxy(new Object[]{"mtg广告不能进行锁定"}, null, changeQuickRedirect, true, 343, new Class[]{String.class}, void.class).isSupported) {
                ((Activity) MainActivity.context).runOnUiThread(new ErrorDialogTask("mtg广告不能进行锁定"));
                return;
            }
            String params = FuncConfig.getFuncParams(func);
            if (!TextUtils.isEmpty(params)) {
                String[] fields = params.split(":");
                if (fields.length < 2) {
                    return;
                }
                if (!fields[0].equals(AdConfig.lockKey)) {
                    return;
                }
                long lockTime;
                // "1" uses loginTime unchanged, while any other value N adds N days, e.g. "3"
                // adds 259200000 ms. The long literal keeps the product out of int range. A
                // non-numeric value throws NumberFormatException.
                if (fields[1].equals("1")) {
                    lockTime = GameConfig.loginTime;
                } else {
                    lockTime = GameConfig.loginTime + Integer.parseInt(fields[1]) * 86400000L;
                }
                PatchProxyResult result = PatchProxy.proxy(new Object[]{lockTime, GameConfig.registerTime}, null, AppConfig.changeQuickRedirect, true, 929, new Class[]{Long.TYPE, Long.TYPE}, Boolean.TYPE);
                boolean lockActive;
                if (result.isSupported) {
                    lockActive = (Boolean) result.result;
                } else {
                    // compare calendar days in the default time zone
                    TimeZone timeZone = TimeZone.getDefault();
                    // Adding the zone offset before dividing turns each instant into a local day
                    // number. The lock holds when registerTime's day is not later than the computed
                    // day.
                    lockActive = (timeZone.getOffset(GameConfig.registerTime) + GameConfig.registerTime) / 86400000
                            <= (timeZone.getOffset(lockTime) + lockTime) / 86400000;
                }
                if (lockActive) {
                    lockedPlatform = platform;
                    StringBuilder sb = new StringBuilder();
                    // Fields from index 2 on are the slot list, so with exactly two fields
                    // lockedSlots becomes empty.
                    for (int j = 2; j < fields.length; j++) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(fields[j]);
                    }
                    lockedSlots = sb.toString();
                }
            }
        }
    }

    /**
     * Params are "enabled,videoCount,minutes,videoWeight", and fewer than four fields throws. A
     * later call for the same platform replaces the earlier rule.
     */
    public static void storeRule(int platform, int func) {
        if (PatchProxy.proxy(new Object[]{platform, func}, null, changeQuickRedirect, true, 319, new Class[]{int.class, int.class}, void.class).isSupported) {
            return;
        }
        if (FuncConfig.isFuncOpen(func)) {
            String params = FuncConfig.getFuncParams(func);
            if (!TextUtils.isEmpty(params)) {
                String[] fields = params.split(",");
                AdRule adRule = new AdRule();
                adRule.enabled = Integer.parseInt(fields[0]) == 1;
                // The product is computed in int, so minutes must stay at or below 35791. For
                // example, 5 gives 300000.
                adRule.intervalMillis = Integer.parseInt(fields[2]) * 60000;
                adRule.videoCount = Integer.parseInt(fields[1]);
                adRule.videoWeight = Integer.parseInt(fields[3]);
                ruleMap.put(platform, adRule);
            }
        }
    }

    /**
     * Keeps ids whose text exactly equals an entry of GameConfig.adPlatforms, in input order and
     * with duplicates kept. " 3" or "03" does not match 3.
     */
    public static String[] filterValidIds(String[] rawIds) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{rawIds}, null, changeQuickRedirect, true, 320, new Class[]{String[].class}, String[].class);
        if (result.isSupported) {
            return (String[]) result.result;
        }
        List<String> validIds = new ArrayList<>();
        for (String id : rawIds) {
            for (int validId : GameConfig.adPlatforms) {
                if (id.equals("" + validId)) {
                    validIds.add(id);
                    break;
                }
            }
        }
        return validIds.toArray(new String[validIds.size()]);
    }

    public static String[] loadRewardPlatforms() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 321, new Class[0], String[].class);
        if (result.isSupported) {
            return (String[]) result.result;
        }
        // The cached rewardPlatforms is only replaced when the switch is on. When it is off, an empty
        // array is returned and the old cache stays. The other lists follow the same rule.
        if (FuncConfig.isFuncOpen(10102)) {
            rewardPlatforms = filterValidIds(FuncConfig.getFuncParams(10102).split(","));
            return rewardPlatforms;
        } else {
            return new String[0];
        }
    }

    public static String[] loadExpressPlatforms() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 322, new Class[0], String[].class);
        if (result.isSupported) {
            return (String[]) result.result;
        }
        if (FuncConfig.isFuncOpen(10103)) {
            expressPlatforms = filterValidIds(FuncConfig.getFuncParams(10103).split(","));
            return expressPlatforms;
        } else {
            return new String[0];
        }
    }

    public static String[] loadBannerPlatforms() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 323, new Class[0], String[].class);
        if (result.isSupported) {
            return (String[]) result.result;
        }
        if (FuncConfig.isFuncOpen(10104)) {
            bannerPlatforms = filterValidIds(FuncConfig.getFuncParams(10104).split(","));
            return bannerPlatforms;
        } else {
            return new String[0];
        }
    }

    public static String[] loadInteractionPlatforms() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 324, new Class[0], String[].class);
        if (result.isSupported) {
            return (String[]) result.result;
        }
        if (FuncConfig.isFuncOpen(10105)) {
            interactionPlatforms = filterValidIds(FuncConfig.getFuncParams(10105).split(","));
            return interactionPlatforms;
        } else {
            return new String[0];
        }
    }

    public static String[] loadFullScreenPlatforms() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 325, new Class[0], String[].class);
        if (result.isSupported) {
            return (String[]) result.result;
        }
        if (FuncConfig.isFuncOpen(10106)) {
            fullScreenPlatforms = filterValidIds(FuncConfig.getFuncParams(10106).split(","));
            return fullScreenPlatforms;
        } else {
            return new String[0];
        }
    }

    public static String[] loadSplashPlatforms() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 326, new Class[0], String[].class);
        if (result.isSupported) {
            return (String[]) result.result;
        }
        if (FuncConfig.isFuncOpen(10107)) {
            splashPlatforms = filterValidIds(FuncConfig.getFuncParams(10107).split(","));
            return splashPlatforms;
        } else {
            return new String[0];
        }
    }

    /**
     * Returns false when adPlatforms is null.
     */
    public static boolean isValidAdId(int id) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{Integer.valueOf(id)}, null, changeQuickRedirect, true, 342, new Class[]{Integer.TYPE}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        int[] validIds = GameConfig.adPlatforms;
        if (validIds == null) {
            return false;
        }
        try {
            for (int i : validIds) {
                if (i == id) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The platform a reward round starts with: the locked one, else the next valid entry of
     * rewardPlatforms from rotateIndex, which then moves past it; 0 when there is none.
     */
    public static int pickStartId() {
        if (lockedPlatform != 0) {
            return lockedPlatform;
        }
        if (rewardPlatforms == null || rewardPlatforms.length == 0) {
            return 0;
        }
        for (int i = 0; i < rewardPlatforms.length; i++) {
            int index = (rotateIndex + i) % rewardPlatforms.length;
            int id = Integer.parseInt(rewardPlatforms[index]);
            if (id > 0 && isValidAdId(id)) {
                rotateIndex = (index + 1) % rewardPlatforms.length;
                return id;
            }
        }
        return 0;
    }

    /** 1 when an ad of this package may play: a draw against its weight; unweighted ads always may. */
    public static int weightOk(String packageName, int plat) {
        int weight = getPlatformWeight(packageName, plat);
        if (weight < 0) {
            return 1;
        }
        return AppUtils.randomInt(100, 1) <= weight ? 1 : 0;
    }

    /**
     * Walks rewardPlatforms circularly from rotateIndex and returns the first entry that is positive,
     * differs from start and is valid. It returns 0 after one full turn with no match. For
     * [3,5,7], rotateIndex 1 and start 5, it skips 5 and returns 7. rewardPlatforms must be non-empty and
     * rotateIndex below its length, because the turn ends only on reaching rotateIndex again.
     */
    public static int pickNextId(int start) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{Integer.valueOf(start)}, null, changeQuickRedirect, true, 335, new Class[]{Integer.TYPE}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        } else if (lockedPlatform != 0) {
            return 0;
        } else {
            int targetId = 0;
            int startIndex = rotateIndex;
            int itemId;
            do {
                int index = startIndex;
                if (index >= rewardPlatforms.length) {
                    index = 0;
                }
                itemId = Integer.parseInt(rewardPlatforms[index]);
                if (itemId > 0 && itemId != start && isValidAdId(itemId)) {
                    targetId = itemId;
                }
                startIndex = (index + 1) % rewardPlatforms.length;
                if (startIndex == rotateIndex) {
                    break;
                }
            } while (targetId == 0);
            return targetId;
        }
    }

    public static boolean isInBlockList(String adFlag, int platform) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{adFlag, platform}, null, changeQuickRedirect, true, 339, new Class[]{String.class, Integer.TYPE}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }

        // Returns true only when blockList is non-empty, the rule stored for platform is enabled and
        // adFlag is one of the list's entries. A missing rule counts as disabled.
        if (AdConfig.blockList != null && AdConfig.blockList.length() != 0) {
            PatchProxyResult enabledResult = PatchProxy.proxy(new Object[]{platform}, null, changeQuickRedirect, true, 338, new Class[]{Integer.TYPE}, Boolean.TYPE);
            boolean enabled;
            if (enabledResult.isSupported) {
                enabled = (Boolean) enabledResult.result;
            } else {
                try {
                    enabled = ruleMap.get(platform).enabled;
                } catch (Exception e) {
                    e.printStackTrace();
                    enabled = false;
                }
            }

            if (!enabled) {
                return false;
            }

            try {
                for (int i = 0; i < AdConfig.blockList.length(); i++) {
                    if (((String) AdConfig.blockList.get(i)).equals(adFlag)) {
                        return true;
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        return false;
    }

    /**
     * Returns zero when no rule is stored for platform.
     */
    public static long getIntervalMillis(int platform) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{platform}, null, changeQuickRedirect, true, 337, new Class[]{Integer.TYPE}, Long.TYPE);
        if (result.isSupported) {
            return (Long) result.result;
        } else {
            try {
                return ruleMap.get(platform).intervalMillis;
            } catch (Exception e) {
                e.printStackTrace();
                return 0L;
            }
        }
    }

    /**
     * Init runs later on the UI thread, so adManager, adNative and AdVideoManager.adNative stay
     * unset until that runnable has run.
     */
    public static void initAdSdk() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 329, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void run() {
                if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 348, new Class[0], Void.TYPE).isSupported) {
                    TTAdSdk.init(MainActivity.context, new TTAdConfig.Builder().appId(GameConfig.platform1AppId).useTextureView(false).appName(MainActivity.context.getString(R.string.app_name)).titleBarTheme(1).allowShowNotify(true).allowShowPageWhenScreenLock(false).directDownloadNetworkType(4, 5, 3).supportMultiProcess(false).build());
                    adManager = TTAdSdk.getAdManager();
                    adNative = adManager.createAdNative(AppConfig.getInstance().context);
                    AdVideoManager.adNative = adNative;
                }
            }
        });
    }

    /**
     * Returns the stored video count, or 1 when no rule exists. With forceVideo set, videoWeight
     * above 0 and videoCount above 1, a random draw below videoWeight returns 1 instead.
     */
    public static int pickVideoCount(int platform, boolean forceVideo) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{platform, forceVideo ? (byte) 1 : (byte) 0}, null, changeQuickRedirect, true, 336, new Class[]{Integer.TYPE, Boolean.TYPE}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        }

        try {
            AdRule adRule = ruleMap.get(platform);
            if (adRule.videoWeight > 0 && adRule.videoCount > 1 && forceVideo) {
                int draw = AppUtils.randomInt(100, 1);
                ToastLogger.logWarning("play videoWatchProbability:" + draw + ",t:" + adRule.videoWeight);
                if (draw < adRule.videoWeight) {
                    Log.w("output", "必放视频");
                    return 1;
                }
            }
            return adRule.videoCount;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }

    }

    /**
     * 返回该平台下该广告标识配置的权重，未找到时返回 -1
     */
    public static int getPlatformWeight(String adFlag, int platform) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{adFlag, platform}, null, changeQuickRedirect, true, 340, new Class[]{String.class, Integer.TYPE}, Integer.TYPE);
        if (result.isSupported) {
            return (Integer) result.result;
        } else if (AdConfig.weightList == null || AdConfig.weightList.length() == 0) {
            return -1;
        } else {
            // An empty adFlag also yields -1, as does a malformed entry, because the exception ends
            // the whole scan. The first entry matching both platform and flag wins.
            if (!TextUtils.isEmpty(adFlag)) {
                try {
                    for (int i = 0; i < AdConfig.weightList.length(); i++) {
                        JSONObject object = (JSONObject) AdConfig.weightList.get(i);
                        if (object.getInt("ad_platform") == platform) {
                            String flag = object.getString("ad_flag");
                            int weight = object.getInt("weight");
                            if (flag.equals(adFlag)) {
                                ToastLogger.logWarning(adFlag + "," + weight);
                                return weight;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return -1;
        }
    }
}
