/*
 * Ties navigation in the ad page to the ad's lifecycle. While the countdown still runs, a blank
 * page start is undone by stepping forward. A blank page that finishes loading asks WebAdManager
 * to close the ad.
 */
package app.webad;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class WebAdClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Keep the ad page from navigating back to a blank page while the countdown runs
        if ((TextUtils.isEmpty(url) || url.equals("about:blank")) && WebAdManager.countdownMillis > 0) {
            // goForward has an effect only when there is forward history, such as after Back
            // reached a blank entry.
            WebAdManager.webView.goForward();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.w("WebAd:", "url: " + url + " |||| " + WebAdManager.redirectUrl + " |||| " + TextUtils.equals(url, WebAdManager.redirectUrl));

        // close loads "" itself, and that blank page finishing calls close again. The second call
        // returns at once because close has already cleared isShowing.
        if (TextUtils.isEmpty(url) || url.equals("about:blank"))
            WebAdManager.close();
    }

}
