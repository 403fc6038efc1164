package com.dortetix.h5game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import ad.control.AdConfig;

import app.calendar.PermissionManager;
import app.config.LsManager;
import app.dialog.PermissionDialog;
import app.report.CaptchaVerifier;
import app.share.AppConfig;
import app.tracker.ActiveTracker;
import app.ui.SplashOverlay;
import app.web.bridge.CallbackDispatcher;
import app.web.bridge.WebHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameServer;

/** Runs the app in Robolectric as a device would: the stand-in server, the network, the permissions. */
public final class AppHost {
    private AppHost() {
    }

    /** Clears what a run leaves in static fields, so the next test starts a fresh process. */
    public static void reset() {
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
        CallbackDispatcher.callbacks.clear();
        AdConfig.bannerContainer = null;
        AdConfig.adNative = null;
    }

    public static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The network the device reports: a ConnectivityManager type, or -1 for none. */
    public static void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Starts the main activity with the start permissions granted on the given network; with one,
     * returns once the page is loaded and the ad start-up has run, so no start work is left running.
     */
    public static MainActivity start(int networkType) throws Exception {
        GameServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        network(networkType);
        shadowOf(Looper.getMainLooper()).idle();
        if (networkType >= 0) {
            waitFor(() -> loadedUrl() != null && AdConfig.adNative != null, 30000);
        }
        return activity;
    }

    /** The web view the page runs in (the system one X5 wraps without its core). */
    public static android.webkit.WebView webView() {
        return (android.webkit.WebView) WebHost.instance.webView.getView();
    }

    public static String loadedUrl() {
        return WebHost.instance == null ? null : shadowOf(webView()).getLastLoadedUrl();
    }

    /** Calls a handler the way WebJSBridge.js does: a frame navigation the web view client catches. */
    public static void call(String handler, String data, String callbackId) throws Exception {
        JSONObject message = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", callbackId);
        String url = "jsbridge://message/" + Uri.encode(new JSONArray().put(message).toString());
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

    /** Runs the main looper task by task and collects the page's answers until one is finished. */
    public static List<JSONObject> answersUntilFinished(long millis) throws Exception {
        List<JSONObject> answers = new ArrayList<>();
        String last = loadedUrl();
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
            String url = loadedUrl();
            if (url != null && !url.equals(last)) {
                last = url;
                JSONObject answer = answer(url);
                if (answer != null) {
                    answers.add(answer);
                    if (answer.getBoolean("finished")) {
                        return answers;
                    }
                }
            }
        }
        throw new AssertionError("no finished answer; got " + answers);
    }
}
