package app.webad;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.web.bridge.CallbackDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static state shared by the ad views, the countdown thread and the material loader.
 */
public class WebAdManager {

    public static String fallbackUrl = "";
    public static String targetUrl = "";
    public static String redirectUrl = "";

    public static WebView webView;
    public static TextView countdownText;
    public static ImageView backButton;
    public static ImageView closeButton;
    public static int countdownMillis;
    public static RelativeLayout container;
    public static RelativeLayout.LayoutParams layoutParams;
    public static boolean isShowing = false;

    public static long startTime;

    public static void close() {
        if (!isShowing)
            return;
        // Returns early when not showing, before the views exist, or while the countdown is above
        // zero, so extra calls do nothing.
        if (container == null || countdownMillis > 0)
            return;

        // Cleared before the page is unloaded, so later calls such as from onPageFinished stop at
        // the first check.
        isShowing = false;
        webView.clearHistory();
        webView.loadUrl("");
        container.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null)
            parent.removeView(webView);
        // startTime must be set when the ad is shown. A duration of 61000 ms reports success 1,
        // and 60000 ms reports 0.
        long showDuration = System.currentTimeMillis() - startTime;
        Log.d("WebAd", "网页广告显示时间：" + showDuration);
        // Counts as a success only when the ad stayed open for more than a minute
        CallbackDispatcher.dispatch("openWebAd", 1, "{\"msg\":\"close\",\"channel\":11,\"success\":" + (showDuration > 60000 ? 1 : 0) + "}", true);
    }

    /**
     * h5_url is "target,fallback", so "a,b" sets targetUrl to a and fallbackUrl to b. On a JSON
     * error both keep their previous values.
     */
    public static void parseUrls(JSONObject result) {
        try {
            String data = result.getString("h5_url");
            String[] arr = data.split(",");
            fallbackUrl = arr[1];
            targetUrl = arr[0];
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
