package com.dortetix.h5game;

import android.net.ConnectivityManager;

import app.web.bridge.WebHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeSet;

import standin.GameServer;

/**
 * The README's start command: the app starts in Robolectric (its Application, then MainActivity) on
 * Wi-Fi with the start permissions granted and the game server's stand-in running, and this prints
 * what it did. Not one of the tests (mvn test leaves it out by its name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);
        System.out.println("== the app started in its host ==");
        System.out.println("page loaded by the web view: " + AppHost.loadedUrl());
        // Passes the loaded URL through the web view client, which returns the page as served with
        // its script tag added.
        String index = StartTest.intercept(AppHost.loadedUrl());
        System.out.println("index.html through WebHost's client, WebJSBridge.js injected: "
                + index.contains("<script type=\"text/javascript\" src=\"../WebJSBridge.js\"></script>"));
        // A TreeSet sorts the handler names and drops duplicates, so the printed list is stable
        // from run to run.
        TreeSet<String> names = new TreeSet<>(WebHost.instance.webView.getHandlers().keySet());
        System.out.println("JS bridge handlers registered (" + names.size() + "): " + String.join(", ", names));
        System.out.println("requests the stand-in server answered:");
        // Prints each request in the order the server recorded it.
        GameServer.requests.forEach(r -> System.out.println("  " + r.get("_request")));
    }
}
