/*
 * Robolectric tests that start the app through AppHost on a chosen network type and check the
 * result: the URL it loads, the bridge handlers on its web view, what its WebViewClient serves, a
 * two-step bridge answer, the settings prompt with no network, and the timed exit window on Back.
 * AppHost.reset runs after every test, so each test begins with its own AppHost.start.
 */
package com.dortetix.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import androidx.appcompat.app.AlertDialog;

import app.web.bridge.WebHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.GameServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void tearDown() {
        AppHost.reset();
    }

    /**
     * Runs one URL through the web view's client as a main-frame GET with no headers, and returns
     * the body as UTF-8 text. A null from shouldInterceptRequest means the client leaves that load
     * to the web view, so null is passed on rather than read.
     */
    static String intercept(String url) throws Exception {
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
        WebResourceResponse response = shadowOf(AppHost.webView()).getWebViewClient().shouldInterceptRequest(AppHost.webView(), request);
        if (response == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = response.getData()) {
            in.transferTo(out);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void startLoadsThePageWithTheBridge() throws Exception {
        // The path is in PAGE while start runs and is removed right after, so the app sees it
        // listed but the later intercept finds nothing for it.
        GameServer.PAGE.put("img/gone.png", "listed, then gone from the CDN");
        AppHost.start(ConnectivityManager.TYPE_WIFI);
        GameServer.PAGE.remove("img/gone.png");

        assertEquals(GameServer.INDEX_URL, AppHost.loadedUrl());
        // Pins the number of handlers the bridge registers; adding or removing one breaks this
        // assertion.
        assertEquals(45, WebHost.instance.webView.getHandlers().size());
        // The bridge script tag must come right after <head>, with \r\n there but \n elsewhere,
        // checked exactly.
        assertTrue(intercept(GameServer.INDEX_URL).startsWith("<!DOCTYPE html>\n<html>\n<head>\r\n<script type=\"text/javascript\" src=\"../WebJSBridge.js\"></script>\n<meta"));
        assertTrue(intercept("https://cdn.game.example/mobilegame/273/WebJSBridge.js").contains("window.WebJSBridge = {"));
        // The PAGE key js/main.js serves the URL under .../273/h5/, so PAGE keys are paths below
        // that folder.
        assertEquals(GameServer.PAGE.get("js/main.js"), intercept("https://cdn.game.example/mobilegame/273/h5/js/main.js"));
        // what the CDN cannot give is left to the web view
        assertNull(intercept("https://cdn.game.example/mobilegame/273/h5/img/gone.png"));
    }

    @Test
    public void bridgeAnswersUntilFinished() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        List<JSONObject> answers = AppHost.ask("showRewardVideoObj", "{\"reportid\":7}");

        // Two answers: the first has finished false and step 1 in its msg, the second step 2 with
        // success 1. msg is itself a JSON string, hence the second parse.
        assertEquals(2, answers.size());
        assertFalse(answers.get(0).getBoolean("finished"));
        assertEquals(1, new JSONObject(answers.get(0).getString("msg")).getInt("step"));
        JSONObject last = new JSONObject(answers.get(1).getString("msg"));
        assertEquals(2, last.getInt("step"));
        assertEquals(1, last.getInt("success"));
    }

    @Test
    public void noNetworkAsksForTheSettings() throws Exception {
        // -1 is passed in place of a network type such as TYPE_WIFI.
        MainActivity activity = AppHost.start(-1);

        assertTrue(activity.networkDialog.isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click left queued before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backOpensATwoSecondExitWindow() throws Exception {
        MainActivity activity = AppHost.start(ConnectivityManager.TYPE_WIFI);

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次返回，退出游戏。", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.backPressedOnce);
        // Advancing the paused main looper clock by 2000 ms runs the tasks due by then, so
        // backPressedOnce is reset within two seconds of the first Back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(activity.backPressedOnce);
    }
}
