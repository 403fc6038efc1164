/*
 * Every helper works on Robolectric's main looper. start builds MainActivity and waits for the
 * page and ads, and call hands a jsbridge URL to the web view client as the page would. ask,
 * answersTo and answersSoFar read the replies PageShadow records, running the looper task by task
 * until one is finished. pass moves the looper clock along with real time, so that both background
 * threads and delayed posts progress. reset undoes the static state a test leaves, and must run
 * after each test.
 */
package com.dortetix.h5game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import ad.banner.BannerManager;
import ad.control.AdChannelConfig;
import ad.control.AdConfig;
import ad.express.ExpressAdManager;
import ad.interaction.InteractionAdManager;
import ad.reward.AdVideoManager;
import ad.reward.RewardAdManager;

import app.calendar.PermissionManager;
import app.captcha.CaptchaDialog;
import app.captcha.SmsLoginView;
import app.config.LsManager;
import app.dialog.PermissionDialog;
import app.download.listener.ApkUpdateHelper;
import app.download.listener.DownloadTask;
import app.report.CaptchaVerifier;
import app.share.AppConfig;
import app.share.CacheUtil;
import app.splash.SplashCache;
import app.tracker.ActiveTracker;
import app.ui.SplashOverlay;
import app.ui.UiConfig;
import app.web.bridge.CallbackDispatcher;
import app.web.bridge.WebHost;
import app.webad.WebAdManager;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.hytt.hyadxopensdk.hyadxopenad.HyAdXOpenMotivateVideoAd;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.CalendarProvider;
import standin.Cdn;
import standin.FuncList;
import standin.GameServer;

/** Runs the app in Robolectric as a device would: the stand-in server, the network, the permissions. */
public final class AppHost {
    private AppHost() {
    }

    /** Clears what a run leaves in static fields, so the next test starts a fresh process. */
    public static void reset() {
        // The tracker's thread ticks on until its process ends: it ends here, before what it reads goes.
        if (ActiveTracker.instance != null && ActiveTracker.instance.handler != null) {
            // quit stops the tracker's looper, and join waits up to 5 seconds for its thread to
            // end, so that it no longer reads the fields cleared below.
            Looper tracker = ActiveTracker.instance.handler.getLooper();
            tracker.quit();
            try {
                tracker.getThread().join(5000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Each singleton loses both its instance and its initialized flag, so the next start runs
        // its init again.
        AppConfig.instance = null;
        AppConfig.initialized = false;
        ActiveTracker.instance = null;
        ActiveTracker.initialized = false;
        LsManager.instance = null;
        LsManager.initialized = false;
        PermissionManager.instance = null;
        PermissionDialog.instance = null;
        WebHost.instance = null;
        WebHost.pendingStart = false;
        MainActivity.gameStarted = false;
        CaptchaVerifier.verified = false;
        SplashOverlay.loaded = false;
        SplashOverlay.dismissed = false;
        // The stored callbacks and the page's recorded answers are cleared too, so one test's
        // answers cannot match the next test's callback ids.
        CallbackDispatcher.callbacks.clear();
        PageShadow.answers.clear();
        GameServer.requests.clear();
        resetAds();
        SmsLoginView.instance = null;
        CaptchaDialog.instance = null;
        CaptchaVerifier.clearLogin();
        DownloadTask.tasks.clear();
        ApkUpdateHelper.instance = null;
        // The update fields go back to no patch and empty strings.
        UiConfig.patchFlag = 0;
        UiConfig.patchUrl = "";
        UiConfig.subVerChecksum = "";
        UiConfig.subVerTo = "";
        UiConfig.mainVerUrl = "";
        UiConfig.mainVerChecksum = "";
        UiConfig.mainVerTo = "";
        UiConfig.loadedPatchVersion = "";
        // Otherwise the next test would find the files left under Cdn.DIR.
        CacheUtil.deleteDir(Cdn.DIR);
        try {
            // FileProvider keeps the folders it resolved once per process; each test has new ones.
            Field strategies = FileProvider.class.getDeclaredField("sCache");
            strategies.setAccessible(true);
            ((Map<?, ?>) strategies.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ad set-up and rounds a run leaves behind, and the ad networks' fill. */
    static void resetAds() {
        // Platform lists go back to null and counters to 0, so the next start reads its ad
        // configuration afresh.
        AdConfig.bannerContainer = null;
        AdConfig.adNative = null;
        AdConfig.rewardPlatforms = AdConfig.expressPlatforms = AdConfig.bannerPlatforms = AdConfig.interactionPlatforms = AdConfig.fullScreenPlatforms = AdConfig.splashPlatforms = null;
        AdConfig.lockedPlatform = 0;
        AdConfig.rotateIndex = 0;
        AdConfig.ruleMap.clear();
        AdChannelConfig.configs.clear();
        AdVideoManager.readyItems.clear();
        AdVideoManager.recycledItems.clear();
        AdVideoManager.cachedVideos.clear();
        AdVideoManager.isLoading = false;
        AdVideoManager.isTodoRunning = false;
        RewardAdManager.current = null;
        RewardAdManager.loading = false;
        BannerManager.bannerMap.clear();
        BannerManager.currentBanner = null;
        BannerManager.bannerView = null;
        BannerManager.requestCount = 0;
        ExpressAdManager.adsByChannel.clear();
        ExpressAdManager.views.clear();
        ExpressAdManager.currentAd = null;
        ExpressAdManager.rotation = 0;
        InteractionAdManager.currentAd = null;
        InteractionAdManager.adView = null;
        SplashCache.cache.clear();
        WebAdManager.container = null;
        WebAdManager.isShowing = false;
        // Overrides and the noFill flags are reset last, so by default every ad class fills again.
        FuncList.overrides.clear();
        TTAdNative.noFill = false;
        RewardVideoAD.noFill = false;
        UnifiedBannerView.noFill = false;
        SplashAD.noFill = false;
        MTGRewardVideoHandler.noFill = false;
        HyAdXOpenMotivateVideoAd.noFill = false;
    }

    /** Answers the activity's pending permission request as the system's dialog does, all granted or all denied. */
    public static void answerPermissions(Activity activity, boolean grant) {
        // Robolectric records the permission request as an activity started for result, and its
        // intent names the permissions asked for.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting also records the permissions on the application, so later checks see them. A
        // denial leaves them as they were.
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // The result goes back with one grant or denial code per requested name, in the same
        // order.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Installs the package that stands in for WeChat, signed with the certificate the WeChat SDK checks. */
    public static void installWeChat() throws Exception {
        // The certificate is read from the SDK's own private field, so the installed package
        // matches whatever the SDK checks.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** Lets time pass on the device: the main looper's clock moves on with the real one. */
    static void pass(long millis) throws InterruptedException {
        // Sleeping lets background threads run. idleFor then moves the main looper's clock by the
        // same time and runs whatever fell due.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls done every 20 milliseconds of passed time and returns at once if it already holds.
     * Once millis of real time have gone, it fails with an AssertionError.
     */
    public static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            pass(20);
        }
    }

    /** The network the device reports: a ConnectivityManager type, or -1 for none. */
    public static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network. Any other type becomes a connected, available
        // network of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast tells registered receivers that the network changed, as the system would.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Starts the main activity with the start permissions granted on the given network; with one,
     * returns once the page is loaded and the ad start-up has run, so no start work is left running.
     */
    public static MainActivity start(int networkType) throws Exception {
        // The server and the calendar provider are set up first, so they are in place when the
        // activity starts.
        GameServer.start();
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        // Because READ_PHONE_STATE is granted up front, the start need not ask for it.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        network(networkType);
        // Idling runs what setup and the network broadcast posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        if (networkType >= 0) {
            // With no network, the method returns right after idling, without waiting.
            waitFor(() -> loadedUrl() != null && AdConfig.adNative != null, 30000);
        }
        return activity;
    }

    /** The web view the page runs in (the system one X5 wraps without its core). */
    public static android.webkit.WebView webView() {
        // getView gives the underlying android.webkit.WebView, which Robolectric's shadow can
        // read.
        return (android.webkit.WebView) WebHost.instance.webView.getView();
    }

    public static String loadedUrl() {
        // This is null until WebHost exists, so waitFor can poll it from the very start.
        return WebHost.instance == null ? null : shadowOf(webView()).getLastLoadedUrl();
    }

    /** Calls a handler the way WebJSBridge.js does: a frame navigation the web view client catches. */
    public static void call(String handler, String data, String callbackId) throws Exception {
        JSONObject message = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", callbackId);
        String url = "jsbridge://message/" + Uri.encode(new JSONArray().put(message).toString());
        // Calling the client directly takes the place of the page's navigation, so whatever the
        // handler does at once happens before call returns.
        shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), url);
    }

    /** The answer a WebJSBridge._handleMessageFromNative URL carries, or null for another URL. */
    static JSONObject answer(String url) throws Exception {
        String prefix = "javascript:WebJSBridge._handleMessageFromNative(";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        // The argument is a JS string literal, which is a JSON string.
        String literal = url.substring(prefix.length(), url.length() - 2);
        return new JSONObject(new JSONArray("[" + literal + "]").getString(0));
    }

    /**
     * This counts up for the whole run and reset never clears it, so the ids cb_1, cb_2 and so on
     * never repeat between tests.
     */
    private static int nextCallback;

    /** Calls a handler as the page does and returns its answers, once one of them is finished. */
    public static List<JSONObject> ask(String handler, String data) throws Exception {
        String id = "cb_" + (++nextCallback);
        call(handler, data, id);
        // Waits up to 15 seconds for a finished answer.
        return answersTo(id, 15000);
    }

    /**
     * Runs the main looper task by task until the callback's answer is finished, and returns each of
     * its answers' data ({"code", "msg"} and the like) with the answer's "finished" flag put in.
     */
    public static List<JSONObject> answersTo(String callbackId, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            List<JSONObject> answers = answersSoFar(callbackId);
            // Only a last answer marked finished ends the wait, and the earlier answers of the
            // same callback are returned with it.
            if (!answers.isEmpty() && answers.get(answers.size() - 1).getBoolean("finished")) {
                return answers;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no finished answer to " + callbackId + "; got " + answers);
            }
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // While work is queued, one task runs at a time, so the check above sees each answer
            // as soon as it arrives. When the looper is idle, 10 milliseconds pass so that delayed
            // posts and threads move on.
            if (looper.isIdle()) {
                pass(10);
            } else {
                looper.runOneTask();
            }
        }
    }

    /** The answers the page has had so far for a callback, as answersTo gives them. */
    public static List<JSONObject> answersSoFar(String callbackId) {
        List<JSONObject> answers = new ArrayList<>();
        try {
            for (JSONObject answer : PageShadow.answers) {
                // Answers are kept in arrival order, and the returned list keeps that order.
                // responseData is a JSON string, parsed here into the data object.
                if (answer.getString("responseId").equals(callbackId)) {
                    answers.add(new JSONObject(answer.getString("responseData")).put("finished", answer.getBoolean("finished")));
                }
            }
        } catch (JSONException e) {
            // An answer the page could not parse fails the test.
            throw new AssertionError("the page cannot read an answer", e);
        }
        return answers;
    }

    /** The last answer ask gave. */
    public static JSONObject last(List<JSONObject> answers) {
        // Throws IndexOutOfBoundsException on an empty list.
        return answers.get(answers.size() - 1);
    }
}
