/*
 * Records every bridge answer that native code sends back to the page, for Robolectric tests that
 * run the real WebView code. It replaces WebView.loadUrl(url, headers) and passes each loaded URL
 * to AppHost.answer. Any result that is not null is added to one static list that tests read.
 */
package com.dortetix.h5game;

import android.webkit.WebView;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The page's side of the bridge: keeps every answer that native code sends to WebJSBridge. */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
    /**
     * Static and shared by every shadowed WebView. CopyOnWriteArrayList lets a test iterate it
     * while another thread adds an answer, without a ConcurrentModificationException.
     */
    public static final List<JSONObject> answers = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        // Keeps ShadowWebView's own recording of the load, which AppHost.loadedUrl and other
        // readers of the last URL depend on.
        super.loadUrl(url, headers);
        try {
            // A null result means the URL was an ordinary page load and not an answer.
            JSONObject answer = AppHost.answer(url);
            if (answer != null) {
                answers.add(answer);
            }
        } catch (Exception e) {
            // Turns a URL that cannot be read as an answer into a test failure, rather than
            // dropping it without a trace.
            throw new AssertionError("not an answer the page can read: " + url, e);
        }
    }
}
