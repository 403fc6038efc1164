/*
 * Each test opens the web ad through the openWebAd bridge call with a closeDelayTime, then follows
 * it through WebAdManager's static views and flags: the URL its web view loads, the close button
 * and countdown, Back through the ad's history, and the JSON answer to callback id cb_ad. The
 * helpers wait through AppHost.waitFor with a limit of 10000.
 */
package com.dortetix.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import app.net.HttpClient;
import app.webad.WebAdManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import standin.FuncList;
import standin.GameServer;

/** The web ad over the page: its material, the countdown before it may close, Back, and its answer. */
@RunWith(RobolectricTestRunner.class)
public class WebAdTest {
    /**
     * The page loaded when FuncList gives no other URL; the loaded URL adds a click_id query to
     * it.
     */
    static final String TARGET = "https://cdn.game.example/ad/target.html";

    @After
    public void tearDown() {
        AppHost.reset();
    }

    /** The URL the ad's web view loaded, once it has one. */
    static String adPage() throws Exception {
        // getLastLoadedUrl stays null until the ad's web view has loaded a URL, so the wait ends
        // at the first load.
        AppHost.waitFor(() -> shadowOf(WebAdManager.webView).getLastLoadedUrl() != null, 10000);
        return shadowOf(WebAdManager.webView).getLastLoadedUrl();
    }

    static void waitForTheCloseButton() throws Exception {
        AppHost.waitFor(() -> WebAdManager.closeButton.getVisibility() == View.VISIBLE, 10000);
    }

    @Test
    public void webAdShowsTheMaterialAndClosesAfterItsDelay() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        AppHost.call("openWebAd", "{\"closeDelayTime\":1500}", "cb_ad");
        String page = adPage();

        assertTrue(page, page.startsWith(TARGET + "?click_id="));
        assertTrue(HttpClient.fetchText(page).contains("<h1>Ad target</h1>"));
        assertTrue(GameServer.requests.stream().anyMatch(r -> TARGET.equals(r.get("target_url")) && r.containsKey("sign")));
        assertEquals(View.VISIBLE, WebAdManager.container.getVisibility());
        assertEquals(View.INVISIBLE, WebAdManager.closeButton.getVisibility());
        // With 1500 ms to wait, Close and Back are both pressed before the close button shows, and
        // the ad must stay up.
        WebAdManager.closeButton.performClick();
        WebAdManager.backButton.performClick();
        assertTrue(WebAdManager.isShowing);

        waitForTheCloseButton();
        assertEquals(View.INVISIBLE, WebAdManager.countdownText.getVisibility());
        ShadowWebView web = shadowOf(WebAdManager.webView);
        // Two history entries let the web view go back, so the next Back steps back in the ad (one
        // goBack) instead of closing it; the second Back below then closes it.
        web.pushEntryToHistory(page);
        web.pushEntryToHistory("https://cdn.game.example/ad/next.html");
        WebAdManager.backButton.performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(WebAdManager.isShowing);
        WebAdManager.backButton.performClick();

        JSONObject answer = AppHost.answersTo("cb_ad", 10000).get(0);
        // success is 0 because the ad was shown well under a minute;
        // webAdShownOverAMinuteCountsAsWatched gets 1.
        assertEquals("{\"msg\":\"close\",\"channel\":11,\"success\":0}", answer.getString("msg"));
        assertEquals(View.GONE, WebAdManager.container.getVisibility());
    }

    @Test
    public void webAdWithoutMaterialShowsTheFallback() throws Exception {
        // The override, put in before start, lists two URLs separated by a comma; the first has no
        // material, so the ad must fall through to the second.
        FuncList.overrides.put(10411, "{\"h5_url\":\"https://cdn.game.example/ad/gone.html,https://cdn.game.example/ad/fallback.html\"}");
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        AppHost.call("openWebAd", "{\"closeDelayTime\":0}", "cb_ad");

        assertEquals("https://cdn.game.example/ad/fallback.html", adPage());
    }

    @Test
    public void webAdWithOneUrlShowsItAndEndsOnAPageWithoutUrl() throws Exception {
        FuncList.overrides.put(10411, "{\"h5_url\":\"" + TARGET + "\"}");
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        AppHost.call("openWebAd", "{\"closeDelayTime\":0}", "cb_ad");
        String page = adPage();
        assertTrue(page, page.startsWith(TARGET + "?click_id="));
        waitForTheCloseButton();
        // onPageFinished is called with a null URL, and the ad then answers close with success 0.
        shadowOf(WebAdManager.webView).getWebViewClient().onPageFinished(WebAdManager.webView, null);

        assertEquals("{\"msg\":\"close\",\"channel\":11,\"success\":0}", AppHost.answersTo("cb_ad", 10000).get(0).getString("msg"));
    }

    @Test
    public void webAdShownOverAMinuteCountsAsWatched() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);
        AppHost.call("openWebAd", "{\"closeDelayTime\":100}", "cb_ad");
        adPage();
        waitForTheCloseButton();

        // Advancing the main looper 61 seconds keeps the ad up past one minute before Close, so
        // success becomes 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        WebAdManager.closeButton.performClick();

        assertEquals("{\"msg\":\"close\",\"channel\":11,\"success\":1}", AppHost.answersTo("cb_ad", 10000).get(0).getString("msg"));
    }
}
