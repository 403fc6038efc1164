/*
 * Static owner of the full-screen web ad. Its views, URLs, countdown and showing flag are static
 * fields shared with the listener, loader, client and countdown classes of this package. parseUrls
 * should run before showWebAd so that targetUrl and fallbackUrl are set. showWebAd builds the
 * views once, starts the countdown and the material request, and a second thread waits on a latch
 * before loading redirectUrl on the UI thread. close refuses until the countdown reaches zero,
 * then hides the ad and reports the outcome through CallbackDispatcher.
 */
package app.webad;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.GameConfig;
import app.device.DeviceInfo;
import app.report.RequestUtil;
import app.web.bridge.CallbackDispatcher;

import com.dortetix.h5game.MainActivity;
import com.dortetix.h5game.R;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAdManager {

    /**
     * fallbackUrl replaces redirectUrl whenever the material request gives no usable URL;
     * targetUrl is sent as target_url in that request.
     */
    public static String fallbackUrl = "";
    public static String targetUrl = "";
    public static String redirectUrl = "";

    public static WebView webView;
    public static TextView countdownText;
    public static ImageView backButton;
    public static ImageView closeButton;
    /**
     * Written by showWebAd and decremented by CountdownTask on its own thread; close and
     * WebAdClient read it to tell whether closing is still blocked.
     */
    public static int countdownMillis;
    public static RelativeLayout container;
    public static RelativeLayout.LayoutParams layoutParams;
    /**
     * Guards against overlapping shows and repeated closes.
     */
    public static boolean isShowing = false;

    /**
     * Read by close to measure how long the ad stayed open.
     */
    public static long startTime;

    /**
     * Shows the web ad over the page: the material's page (the fallback URL when the material
     * request fails), Back, and the close button once closeDelayTime (ms) has run down.
     */
    public static void showWebAd(int closeDelayTime) {
        // A second call while the ad is shown is ignored, so a new countdown and loader start only
        // after close has succeeded.
        if (isShowing) {
            return;
        }
        isShowing = true;
        startTime = System.currentTimeMillis();
        countdownMillis = closeDelayTime;
        final Activity activity = (Activity) MainActivity.context;
        // The views are built on the first show and reused on later ones.
        if (container == null) {
            buildViews(activity);
        }
        // For example, closeDelayTime 5000 first shows "6", and CountdownTask changes it to "5"
        // after 100 ms.
        countdownText.setText((countdownMillis / 1000 + 1) + "");
        countdownText.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
        container.setVisibility(View.VISIBLE);
        container.bringToFront();

        ArrayList<String> params = new ArrayList<>();
        RequestUtil.addParam("game_id", "273", params);
        RequestUtil.addParam("device_id", DeviceInfo.getDeviceId(activity), params);
        RequestUtil.addParam("user_id", GameConfig.userId, params);
        RequestUtil.addParam("target_url", targetUrl, params);
        RequestUtil.addTimestamp(params);
        RequestUtil.signParams(params);
        // The latch is released by MaterialLoader. The waiting thread then posts loadUrl, so the
        // WebView is touched only on the UI thread.
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(new MaterialLoader(RequestUtil.buildQuery(params), latch)).start();
        new Thread(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                // On interrupt the flag is restored and the load still goes ahead with whatever
                // redirectUrl holds.
                Thread.currentThread().interrupt();
            }
            activity.runOnUiThread(() -> webView.loadUrl(redirectUrl));
        }).start();
        // The countdown starts at once and does not wait for the page to load.
        new Thread(new CountdownTask()).start();
    }

    private static void buildViews(Activity activity) {
        // 40 dp converted to pixels; for example, a display density of 2.0 gives 80 px for each
        // button.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics());
        container = new RelativeLayout(activity);
        container.setBackgroundColor(Color.WHITE);
        // A clickable container consumes touches, so taps on empty overlay areas do not reach the
        // views beneath.
        container.setClickable(true);
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebAdClient());
        container.addView(webView, new RelativeLayout.LayoutParams(-1, -1));
        backButton = new ImageView(activity);
        backButton.setImageResource(R.drawable.ic_back);
        backButton.setOnClickListener(new BackClickListener());
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(size, size);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        container.addView(backButton, backParams);
        countdownText = new TextView(activity);
        countdownText.setTextColor(Color.WHITE);
        countdownText.setBackgroundColor(Color.argb(160, 0, 0, 0));
        countdownText.setGravity(Gravity.CENTER);
        layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(countdownText, layoutParams);
        closeButton = new ImageView(activity);
        closeButton.setImageResource(R.drawable.ic_close);
        closeButton.setOnClickListener(new CloseClickListener());
        // The close button copies the counter's layout, so it takes the same top-right spot and
        // replaces the counter when the countdown ends.
        container.addView(closeButton, new RelativeLayout.LayoutParams(layoutParams));
        activity.addContentView(container, new ViewGroup.LayoutParams(-1, -1));
    }

    public static void close() {
        if (!isShowing)
            return;
        // Closing is refused while any countdown remains, which is why the Back and Close handlers
        // have no effect until it runs out.
        if (container == null || countdownMillis > 0)
            return;

        // isShowing is cleared before "" is loaded, so the blank-page callback in WebAdClient
        // finds close already done.
        isShowing = false;
        webView.clearHistory();
        webView.loadUrl("");
        container.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) container.getParent();
        if (parent != null)
            parent.removeView(webView);
        // For example, an ad open for 75000 ms reports success 1, while exactly 60000 ms reports
        // 0.
        long showDuration = System.currentTimeMillis() - startTime;
        Log.d("WebAd", "网页广告显示时间：" + showDuration);
        // Counts as a success only when the ad stayed open for more than a minute
        CallbackDispatcher.dispatch("openWebAd", 1, "{\"msg\":\"close\",\"channel\":11,\"success\":" + (showDuration > 60000 ? 1 : 0) + "}", true);
    }

    /**
     * h5_url is "target,fallback", so "a,b" sets targetUrl to a and fallbackUrl to b; a lone "a"
     * is both. On a JSON error both keep their previous values.
     */
    public static void parseUrls(JSONObject result) {
        try {
            String data = result.getString("h5_url");
            // With "a,b,c", target is a and fallback is c. With "a,", split drops the trailing
            // empty string, so both become a. With "", both become "".
            String[] arr = data.split(",");
            fallbackUrl = arr[arr.length - 1];
            targetUrl = arr[0];
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
