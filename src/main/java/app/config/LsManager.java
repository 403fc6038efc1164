/*
 * LsManager is a single shared object that the game's web layer calls for native features:
 * vibration, ads, WeChat login and sharing, dialogs, permission prompts, clipboard, cache,
 * calendar reminders and device details. Most methods do their work and then report back through
 * CallbackDispatcher.dispatch, passing a callback name, a status code (usually 1 for success, 0 or
 * -1 for failure) and a payload. init(Context) has to run first, because the context field it sets
 * is used by vibration, device info, clipboard and cache calls. Dialogs are built through
 * MainActivity.context on the UI thread. Every method, and every anonymous Runnable, first offers
 * the call to PatchProxy and skips its own body when a patch reports that it handled the call.
 */
package app.config;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import ad.banner.BannerManager;
import ad.express.ExpressAdManager;
import ad.fullscreen.FullScreenAdManager;
import ad.interaction.InteractionAdManager;
import ad.reward.AdVideoManager;
import app.calendar.CalendarReminder;
import app.calendar.PermissionManager;
import app.captcha.SmsLoginView;
import app.crash.ReportManager;
import app.device.ActivityHolder;
import app.device.AppInfoCollector;
import app.device.DeviceHelper;
import app.device.DeviceIdInfo;
import app.device.DeviceInfo;
import app.device.OsInfo;
import app.device.DisplayInfo;
import app.device.ExtraDeviceInfo;
import app.device.MacAddressHelper;
import app.device.OaidListener;
import app.device.SignatureInfo;
import app.dialog.PermissionDialog;
import app.dialog.WebPageDialog;
import app.poster.ShareOverlay;
import app.report.CaptchaVerifier;
import app.report.ErrorReporter;
import app.share.AppConfig;
import app.share.CacheUtil;
import app.share.WxShare;
import app.tracker.ToastLogger;
import app.web.bridge.CallbackDispatcher;

import com.dortetix.h5game.MainActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LsManager {
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    public static volatile LsManager instance;
    /**
     * Set once by a successful init. Nothing in this class resets it, so init runs its body at
     * most once per process.
     */
    public static volatile boolean initialized;
    // Set by the Robust hot-fix framework when a patch replaces a method
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Stays null until init succeeds. copyToClipboard and cleanCache call methods on it directly,
     * so they throw NullPointerException if called before init.
     */
    public volatile Context context;

    /**
     * When a patch handles the call, its result is returned in place of the lazily created
     * instance.
     */
    public static LsManager getInstance() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 298, new Class[0], LsManager.class);
        if (proxy.isSupported) {
            return (LsManager) proxy.result;
        }
        if (instance == null) {
            synchronized (LsManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance. The outer check avoids taking the lock once the instance
                // exists.
                if (instance == null) {
                    instance = new LsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the no-argument CalendarReminder.addReminder and sends no callback to the web layer.
     */
    public void initSdk() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 267, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        CalendarReminder.addReminder();
    }

    public void vibrate(int time) {
        if (!PatchProxy.proxy(new Object[]{new Integer(time)}, this, changeQuickRedirect, false, 264, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            // Passes the requested time straight to the shared helper, which returns whether it
            // vibrated. For example, on a device where it returns false, the callback is
            // ("vibrateObj", 0, "hasVibrator").
            boolean isVib = DeviceInfo.vibrate(time, -1, this.context);
            CallbackDispatcher.dispatch("vibrateObj", isVib ? 1 : 0, isVib ? "" : "hasVibrator", true);
        }
    }

    public void hideBanner() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 282, new Class[0], Void.TYPE).isSupported) {
            BannerManager.dismiss();
        }
    }

    public void reportLog(String errInfo) {
        if (!PatchProxy.proxy(new Object[]{errInfo}, this, changeQuickRedirect, false, 286, new Class[]{String.class}, Void.TYPE).isSupported) {
            ErrorReporter.reportJsError(errInfo);
        }
    }

    public void reportLoginInfo() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 269, new Class[0], Void.TYPE).isSupported) {
            // Writes notchHeight and os_type into the shared loginInfo on every call. A JSON
            // error is ignored and the config is still sent. With no config the reply is status 0
            // "login fail".
            if (GameConfig.loginInfo != null) {
                try {
                    GameConfig.loginInfo.put("notchHeight", AppConfig.getInstance().getInt("notchHeight"));
                    GameConfig.loginInfo.put("os_type", 1);
                } catch (JSONException ignored) {
                }
                CallbackDispatcher.dispatch("loginInfoObj", 1, GameConfig.loginInfo.toString(), true);
                return;
            }
            CallbackDispatcher.dispatch("loginInfoObj", 0, "login fail", true);
        }
    }

    public void logout() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 273, new Class[0], Void.TYPE).isSupported) {
            CaptchaVerifier.logout();
        }
    }

    /**
     * Counts any stored curnetwork value of 0 or more as connected. A value of -1 gives status 0
     * and the payload {"type":0}. Unlike most callbacks here, this one is sent with false as the
     * last argument.
     */
    public void reportNetwork() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 290, new Class[0], Void.TYPE).isSupported) {
            boolean isConnected = AppConfig.getInstance().getInt("curnetwork") >= 0;
            try {
                JSONObject reportObj = new JSONObject();
                reportObj.put("type", isConnected ? 1 : 0);
                CallbackDispatcher.dispatch("onNetObj", isConnected ? 1 : 0, reportObj.toString(), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The dialog has to be shown on the UI thread, so this posts to MainActivity.context, which
     * must be an Activity or the cast throws.
     */
    public void showPrivacyPolicy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 293, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 305, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // The URL goes on the shared WebPageDialog singleton before show(). Privacy
                // policy, user agreement and showWebPage all use that one dialog, and because
                // their Runnables all run on the UI thread, each URL is set and shown without
                // another call interleaving.
                WebPageDialog.getInstance().url = GameConfig.privacyPolicyUrl;
                WebPageDialog.getInstance().show();
            }
        });
    }

    /**
     * Same path as showPrivacyPolicy, but loads GameConfig.userAgreementUrl into the shared
     * dialog.
     */
    public void showUserAgreement() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 292, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 304, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                WebPageDialog.getInstance().url = GameConfig.userAgreementUrl;
                WebPageDialog.getInstance().show();
            }
        });
    }

    /**
     * The new thread gets its own Looper so show() can run off the main thread. Looper.loop()
     * blocks, so the thread stays alive until that looper is quit.
     */
    public void showSmsLogin() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 272, new Class[0], Void.TYPE).isSupported) {
            new Thread(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 301, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    Looper.prepare();
                    SmsLoginView.getInstance().show();
                    Looper.loop();
                }
            }).start();
        }
    }

    public void reLogin() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 295, new Class[0], Void.TYPE).isSupported) {
            // Passes MainActivity.context, not the context field, so it does not depend on init
            // having run.
            CaptchaVerifier.reLogin(MainActivity.context);
        }
    }

    public void hideLogo() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 297, new Class[0], Void.TYPE).isSupported) {
            // Any exception here is swallowed, including a ClassCastException when MainActivity.context is
            // not a MainActivity.
            try {
                ((MainActivity) MainActivity.context).notifyLoadStage2();
            } catch (Exception ignored) {
            }
        }
    }

    public void scanQrCode() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 268, new Class[0], Void.TYPE).isSupported) {
            ActivityHolder.startCaptureActivity();
        }
    }

    public void showBanner() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 281, new Class[0], Void.TYPE).isSupported) {
            BannerManager.show();
        }
    }

    public void showFullScreenVideo() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 284, new Class[0], Void.TYPE).isSupported) {
            FullScreenAdManager.show();
        }
    }

    public void showInteraction() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 283, new Class[0], Void.TYPE).isSupported) {
            InteractionAdManager.show();
        }
    }

    public void cancelVibrate() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 265, new Class[0], Void.TYPE).isSupported) {
            DeviceInfo.cancelVibrate(this.context);
            // Always reports status 1, whatever the helper did. The message text is sent exactly
            // as written.
            CallbackDispatcher.dispatch("vibrateCancel", 1, "cancle success", true);
        }
    }

    public void vibrateLong() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 263, new Class[0], Void.TYPE).isSupported) {
            // Same path as vibrate with a fixed duration of 400. vibrateShort below uses 50.
            boolean isVib = DeviceInfo.vibrate(400, -1, this.context);
            CallbackDispatcher.dispatch("vibrateLong", isVib ? 1 : 0, isVib ? "" : "hasVibrator", true);
        }
    }

    public void vibrateShort() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 262, new Class[0], Void.TYPE).isSupported) {
            boolean isVib = DeviceInfo.vibrate(50, -1, this.context);
            CallbackDispatcher.dispatch("vibrateShort", isVib ? 1 : 0, isVib ? "" : "hasVibrator", true);
        }
    }

    /**
     * Returning true only means the WeChat login was started through WxShare.doLogin, not that it
     * finished. Without WeChat installed it returns false after a -1 "no wx" callback.
     */
    public boolean loginWeChat() {
        String callbackMethod;
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 271, new Class[0], Boolean.TYPE);
        if (proxy.isSupported) {
            return ((Boolean) proxy.result).booleanValue();
        }
        if (!DeviceInfo.isWeChatInstalled()) {
            // The name of the failure callback depends on this GameConfig flag, so the web layer
            // listens on wxLoginObj or otherLoginObj.
            if (GameConfig.reviewMode) {
                callbackMethod = "wxLoginObj";
            } else {
                callbackMethod = "otherLoginObj";
            }
            CallbackDispatcher.dispatch(callbackMethod, -1, "no wx", true);
            return false;
        }
        WxShare.doLogin();
        return true;
    }

    /**
     * permissionType must not be null, because hashCode() is called on it before any check.
     */
    public void requestPermission(String permissionType) {
        if (PatchProxy.proxy(new Object[]{permissionType}, this, changeQuickRedirect, false, 289, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // 65535 is the largest char value and serves as the no-match marker. Only "scan" (0) and
        // "calendar" (1) replace it.
        char c = 65535;
        int hashCode = permissionType.hashCode();
        // equals() is still checked after a hash match, so another string with the same hash stays
        // at 65535.
        if (hashCode != -178324674) {
            if (hashCode == 3524221 && permissionType.equals("scan")) {
                c = 0;
            }
        } else if (permissionType.equals("calendar")) {
            c = 1;
        }
        // "scan" asks with request code 2026, "calendar" with 2025
        if (c == 0) {
            PermissionManager.getInstance().showPermissionDialog(2026, true);
        } else if (c != 1) {
            CallbackDispatcher.dispatch("permissionAlertObj", -1, "请求未支持的接口", true);
        } else {
            PermissionManager.getInstance().showPermissionDialog(2025, true);
        }
    }

    /**
     * Expects JSON with a "param" string of comma-separated names. Each known name adds one key to
     * the result, unknown names are skipped, and repeated names overwrite the same key. For
     * example, {"param":"channel,device_model"} yields two keys, while "channel, device_model"
     * yields only channel, because " device_model" with its leading space matches nothing.
     */
    public JSONObject getDeviceInfo(String deviceInfoConfig) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{deviceInfoConfig}, this, changeQuickRedirect, false, 261, new Class[]{String.class}, JSONObject.class);
        if (proxy.isSupported) {
            return (JSONObject) proxy.result;
        }
        try {
            JSONObject configJson = new JSONObject(deviceInfoConfig);
            JSONObject infoObj = new JSONObject();
            String params = configJson.getString("param");
            String[] items = params.split(",");
            for (int index = 0; index < items.length; index++) {
                String item = items[index];
                // Reset for each item, so a name that is not recognised falls through the second
                // switch without adding anything.
                char c = 65535;
                // Same hash-then-equals pattern as requestPermission: the hash narrows the case
                // and equals() confirms it.
                switch (item.hashCode()) {
                    case 738950403:
                        if (item.equals("channel")) {
                            c = 0;
                            break;
                        }
                        break;
                    case -601148322:
                        if (item.equals("device_brand")) {
                            c = 1;
                            break;
                        }
                        break;
                    case 25209764:
                        if (item.equals("device_id")) {
                            c = 2;
                            break;
                        }
                        break;
                    case -591076352:
                        if (item.equals("device_model")) {
                            c = 3;
                            break;
                        }
                        break;
                    case -901870406:
                        if (item.equals("app_version")) {
                            // '\b' is char 8, so "app_version" becomes index 8, the case after the
                            // seven numbered ones.
                            c = '\b';
                            break;
                        }
                        break;
                    case -1082678063:
                        if (item.equals("device_os_ver")) {
                            c = 4;
                            break;
                        }
                        break;
                    case -1220313547:
                        if (item.equals("device_resolution")) {
                            c = 5;
                            break;
                        }
                        break;
                    case -472159931:
                        if (item.equals("device_network")) {
                            c = 6;
                            break;
                        }
                        break;
                    case 728890477:
                        if (item.equals("device_operator")) {
                            c = 7;
                            break;
                        }
                        break;
                }
                // Stored values come from AppConfig. Device ID, network, operator and version code
                // are read live from DeviceInfo using the context field.
                switch (c) {
                    case 0:
                        infoObj.put("channel", AppConfig.getInstance().getChannel());
                        break;
                    case 1:
                        infoObj.put("device_brand", AppConfig.getInstance().getString("device_manufacturer"));
                        break;
                    case 2:
                        infoObj.put("device_id", DeviceInfo.getDeviceId(this.context));
                        break;
                    case 3:
                        infoObj.put("device_model", AppConfig.getInstance().getString("device_model"));
                        break;
                    case 4:
                        infoObj.put("device_os_ver", AppConfig.getInstance().getString("os_version"));
                        break;
                    case 5:
                        infoObj.put("device_resolution", AppConfig.getInstance().getString("resolution"));
                        break;
                    case 6:
                        infoObj.put("device_network", DeviceInfo.getNetworkType(this.context));
                        break;
                    case 7:
                        infoObj.put("device_operator", DeviceInfo.getOperatorType(this.context));
                        break;
                    case '\b':
                        infoObj.put("app_version", DeviceInfo.getVersionCode(this.context));
                        break;
                }
            }
            // The JSONObject itself is dispatched, where most callbacks here send a string.
            CallbackDispatcher.dispatch("getDeviceInfo", 1, infoObj, true);
            return infoObj;
        } catch (Exception e) {
            Log.w("xxxmanager", "get deviceInfo err");
            CallbackDispatcher.dispatch("getDeviceInfo", 0, "get deviceInfo err", true);
            return null;
        }
    }

    /**
     * The success value doubles as the callback status. The last argument is true only when step
     * is 2 or success is 0 or -1. For example, step 1 with success 1 gives false, and step 2 with
     * success 1 gives true.
     */
    public void showRewardVideo(int platform, int step, int success) {
        if (!PatchProxy.proxy(new Object[]{new Integer(platform), new Integer(step), new Integer(success)}, this, changeQuickRedirect, false, 278, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            try {
                JSONObject showObj = new JSONObject();
                showObj.put("plat", platform);
                showObj.put("step", step);
                showObj.put("success", success);
                CallbackDispatcher.dispatch("showRewardVideoObj", success, showObj.toString(), step == 2 || success == 0 || success == -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * url is final so the Runnable can capture it. It shares the WebPageDialog with the policy and
     * agreement pages.
     */
    public void showWebPage(final String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 294, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 306, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                WebPageDialog.getInstance().url = url;
                WebPageDialog.getInstance().show();
            }
        });
    }

    public void copyToClipboard(String text) {
        if (!PatchProxy.proxy(new Object[]{text}, this, changeQuickRedirect, false, 285, new Class[]{String.class}, Void.TYPE).isSupported) {
            ((ClipboardManager) this.context.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("Label", text));
            ToastLogger.showToast("内容已复制");
        }
    }

    public void cleanCache() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 288, new Class[0], Void.TYPE).isSupported) {
            Context context = this.context;
            // The result of deleting the internal cache is ignored.
            CacheUtil.deleteDir(context.getCacheDir());
            // The external cache is cleared only when the storage state equals
            // Environment.MEDIA_MOUNTED ("mounted"), and its result is only logged.
            if (Environment.getExternalStorageState().equals("mounted")) {
                Log.w("delcache", "" + CacheUtil.deleteDir(context.getExternalCacheDir()));
            }
            // Success is reported whatever either deletion returned.
            CallbackDispatcher.dispatch("cleanCacheObj", 1, "success", true);
            ToastLogger.showToast("缓存清理成功");
        }
    }

    public void getCacheSize() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 287, new Class[0], Void.TYPE).isSupported) {
            try {
                // Any exception from the size calculation, including a null context before init,
                // becomes status 0 with "fail".
                CallbackDispatcher.dispatch("getCacheSizeObj", 1, CacheUtil.getCacheSize(this.context), true);
            } catch (Exception e) {
                CallbackDispatcher.dispatch("getCacheSizeObj", 0, "fail", true);
            }
        }
    }

    public void hideExpress() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 280, new Class[0], Void.TYPE).isSupported) {
            ExpressAdManager.hideAll();
        }
    }

    public void trackEvent(String event) {
        if (PatchProxy.proxy(new Object[]{event}, this, changeQuickRedirect, false, 296, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // When no analytics key is set, the event is dropped silently and no callback is sent.
        if (!TextUtils.isEmpty(GameConfig.analyticsKey)) {
            MobclickAgent.onEvent(MainActivity.context, event);
        }
    }

    /**
     * noticeEvent is used two ways: as the dialog message and as the callback name.
     */
    public void showAgreement(final String noticeEvent) {
        if (PatchProxy.proxy(new Object[]{noticeEvent}, this, changeQuickRedirect, false, 291, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // With the stored "yxsy" flag false, the permission dialog is shown. With it true, the
        // dialog is skipped and success goes straight to the callback named noticeEvent. If
        // noticeEvent is empty, nothing happens.
        if (!AppConfig.getInstance().getBoolean("yxsy")) {
            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 303, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    PermissionDialog.getInstance().message = noticeEvent;
                    PermissionDialog.getInstance().show();
                }
            });
        } else if (!TextUtils.isEmpty(noticeEvent)) {
            CallbackDispatcher.dispatch(noticeEvent, 1, "success", true);
        }
    }

    public void addCalendarReminder(String eventTitle, String eventNote, int hour, int minute, int advanceMinutes) {
        if (!PatchProxy.proxy(new Object[]{eventTitle, eventNote, new Integer(hour), new Integer(minute), new Integer(advanceMinutes)}, this, changeQuickRedirect, false, 266, new Class[]{String.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            // Forwards every argument unchanged, along with the context field set by init.
            CalendarReminder.addReminder(eventTitle, eventNote, hour, minute, advanceMinutes, this.context);
        }
    }

    public void showExpress(float y, float stageHeight, String style, int flowIndex, int funcId) {
        if (!PatchProxy.proxy(new Object[]{new Float(y), new Float(stageHeight), style, new Integer(flowIndex), new Integer(funcId)}, this, changeQuickRedirect, false, 279, new Class[]{Float.TYPE, Float.TYPE, String.class, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            // A plain pass-through. Position, style and ids are read only by ExpressAdManager.
            ExpressAdManager.show(y, stageHeight, style, flowIndex, funcId);
        }
    }

    public void shareImage(JSONArray arrayParams, String shareImage) {
        if (PatchProxy.proxy(new Object[]{arrayParams, shareImage}, this, changeQuickRedirect, false, 274, new Class[]{JSONArray.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Three outcomes: WeChat missing gives -1 plus a toast; stored WeChat info opens the share
        // overlay; otherwise a toast and status 0 "need login wx".
        if (!DeviceInfo.isWeChatInstalled()) {
            CallbackDispatcher.dispatch("shareImageObj", -1, "no wx", true);
            ToastLogger.showToast("请先安装微信");
            return;
        }
        if (GameConfig.wxInfo != null && !TextUtils.isEmpty(GameConfig.wxInfo)) {
            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 302, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    // Checking isShowing makes repeat calls do nothing while the overlay is up,
                    // and no callback is sent in that case.
                    if (!ShareOverlay.getInstance().isShowing()) {
                        ShareOverlay.getInstance().show(arrayParams, shareImage);
                    }
                }
            });
            return;
        }
        ToastLogger.showToast("微信登录后才能进行分享!");
        CallbackDispatcher.dispatch("shareImageObj", 0, "need login wx", true);
    }

    public void startRewardVideo(int reportId) {
        if (!PatchProxy.proxy(new Object[]{new Integer(reportId)}, this, changeQuickRedirect, false, 275, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            // Passes true as the second argument to AdVideoManager.startPlatform along with the
            // caller's reportId.
            AdVideoManager.startPlatform(reportId, true);
        }
    }

    public void playSingleVideo(int platform, int reportId) {
        if (!PatchProxy.proxy(new Object[]{new Integer(platform), new Integer(reportId)}, this, changeQuickRedirect, false, 276, new Class[]{Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            AdVideoManager.playSingleVideo(platform, reportId);
        }
    }

    /**
     * Works like showRewardVideo, with the same flag rule, but reports on showPtRewardVideoObj.
     */
    public void showPtRewardVideo(int platform, int step, int success) {
        if (!PatchProxy.proxy(new Object[]{new Integer(platform), new Integer(step), new Integer(success)}, this, changeQuickRedirect, false, 277, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            try {
                JSONObject showObj = new JSONObject();
                showObj.put("plat", platform);
                showObj.put("step", step);
                showObj.put("success", success);
                CallbackDispatcher.dispatch("showPtRewardVideoObj", success, showObj.toString(), step == 2 || success == 0 || success == -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized together with the initialized flag, so concurrent calls run the body once. A
     * null context returns before the flag is set, so a later call can still initialise.
     */
    public synchronized void init(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 299, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!initialized) {
            if (context == null) {
                Log.w("LsManager", "context is null");
                return;
            }
            this.context = context;
            // The flag is set before the steps below run, so if a collector throws, init will not
            // run again.
            initialized = true;
            try {
                // An OAID failure is reported, and init carries on collecting device details.
                new OaidListener().initOaid(this.context);
            } catch (Exception ex) {
                ErrorReporter.reportError("MiitHelper err:" + ex.toString());
            }
            // Collect device information and hand it to the report manager
            JSONObject deviceInfo = new JSONObject();
            // All eight collectors write into the same deviceInfo object in turn. ExtraDeviceInfo
            // is the only one that takes no context.
            new OsInfo().addOsInfo(context, deviceInfo);
            new ExtraDeviceInfo().addExtraInfo(deviceInfo);
            new MacAddressHelper().putMacAddress(context, deviceInfo);
            new DisplayInfo().addDisplayInfo(context, deviceInfo);
            new DeviceHelper().addDeviceInfo(context, deviceInfo);
            new SignatureInfo().addSignatureHash(context, deviceInfo);
            new DeviceIdInfo().addDeviceIds(context, deviceInfo);
            new AppInfoCollector().putAppInfo(context, deviceInfo);
            // ReportManager receives the object only after every collector has run.
            ReportManager.getInstance().init(this.context, deviceInfo);
        } else {
            // A repeated call leaves the first context in place and only logs.
            Log.w("LsManager", "initd , do not init again");
        }
    }
}
