/*
 * Worker that posts a signed query to the material endpoint and sets WebAdManager.redirectUrl from
 * data.redirectUrl in the response. It falls back to WebAdManager.fallbackUrl on a non-zero code,
 * an empty URL or unparsable JSON. When finished, it counts down the latch it was given, which
 * releases the waiting thread in showWebAd that then loads redirectUrl.
 */
package app.webad;

import android.text.TextUtils;

import app.net.HttpClient;

import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public final class MaterialLoader implements Runnable {

    public final String params;
    public final CountDownLatch latch;

    public MaterialLoader(String params, CountDownLatch latch) {
        this.params = params;
        this.latch = latch;
    }

    @Override
    public void run() {
        // The request runs on the thread calling run, which showWebAd starts separately so that
        // the UI thread never waits on the network.
        String result = HttpClient.post("mingzhiAd/getMaterial", params, "utf-8");
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing code, data or redirectUrl key throws JSONException and ends in the
            // fallback below.
            if (jsonObject.getInt("code") == 0) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                String url = dataObject.getString("redirectUrl");
                // An empty redirect URL falls back to WebAdManager.fallbackUrl, which
                // WebAdManager.parseUrls sets from h5_url.
                if (!TextUtils.isEmpty(url))
                    WebAdManager.redirectUrl = url;
                else
                    WebAdManager.redirectUrl = WebAdManager.fallbackUrl;
            } else {
                WebAdManager.redirectUrl = WebAdManager.fallbackUrl;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            WebAdManager.redirectUrl = WebAdManager.fallbackUrl;
        }
        // Reached after redirectUrl has been set on every handled path, so the thread waiting in
        // showWebAd loads this request's result.
        latch.countDown();
    }

}
