/*
 * Posts the given query to game/funcList and, when the reply's code is 0, passes its data array to
 * FuncConfig.parseFuncList. It then starts the ad startup step whether or not the list loaded, and
 * logs the raw reply.
 */
package app.report;

import android.app.Activity;
import android.util.Log;

import com.dortetix.h5game.MainActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.json.JSONException;
import org.json.JSONObject;

import app.config.GameConfig;
import ad.control.AdConfig;
import ad.control.StartupTask;
import app.net.HttpClient;
import app.share.AppConfig;

public final class FuncListLoader implements Runnable {

    public static ChangeQuickRedirect changeQuickRedirect;

    public final String query;

    public FuncListLoader(String query) {
        this.query = query;
    }

    public void run() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 750, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        String json = HttpClient.post("game/funcList", this.query, "utf-8");
        // A reply that cannot be parsed, or that lacks code or data, is ignored and leaves
        // FuncConfig as it was.
        try {
            JSONObject reply = new JSONObject(json);
            boolean success = reply.getInt("code") == 0;
            if (success) {
                FuncConfig.parseFuncList(reply.getJSONArray("data"));
            }
        } catch (JSONException e) {
        }
        // Runs whatever the list result was, so startup never waits on it: unless AdConfig's
        // redirect takes over, the lock key becomes the login time as yyyyMMdd and StartupTask is
        // posted to the UI thread.
        if (!PatchProxy.proxy(new Object[0], null, AdConfig.changeQuickRedirect, true, 315, new Class[0], Void.TYPE).isSupported) {
            AdConfig.lockKey = AppConfig.getDateString(GameConfig.loginTime, "yyyyMMdd");
            ((Activity) MainActivity.context).runOnUiThread(new StartupTask());
        }
        Log.w("msginfo", json);
    }
}
