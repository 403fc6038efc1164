/*
 * Sends error text to log/errorReport on a new background thread, after adding device and version
 * lines and signing the body through RequestUtil. reportError and reportJsError share errorQuery;
 * they differ only in the runnable used and the log tag under which the server reply is written.
 */
package app.report;

import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;

import app.net.HttpClient;
import app.share.AppConfig;
import app.ui.UiConfig;

public class ErrorReporter {

    public static ChangeQuickRedirect changeQuickRedirect;

    public static void reportError(String errorDetail) {
        if (PatchProxy.proxy(new Object[]{errorDetail}, null, changeQuickRedirect, true, 743, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // The body is built on the calling thread, so device and version values are read at the
        // moment of the report.
        final String query = errorQuery(errorDetail);
        new Thread(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 745, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // The raw reply is only logged; nothing checks it or retries.
                Log.w("ErrReport", HttpClient.post("log/errorReport", query, "utf-8"));
            }
        }).start();
    }

    /** An error of the page's script, sent the same way as the app's own. */
    public static void reportJsError(String errorDetail) {
        new Thread(new JsErrorReport(errorQuery(errorDetail))).start();
    }

    /** The signed log/errorReport body: the text with the device and version appended. */
    private static String errorQuery(String errorDetail) {
        // E.g. "boom" becomes "boom" followed by device_model, device_os_ver, version_code and
        // patchVer lines; unlike action reports, no user_id is added.
        String errDetail = new StringBuilder().append(errorDetail).append("\ndevice_model:").append(AppConfig.getInstance().getString("device_model")).append("\ndevice_os_ver:").append(AppConfig.getInstance().getString("os_version")).append("\nversion_code:").append(UiConfig.versionCode).append("\npatchVer:").append(UiConfig.patchVersion).toString();
        ArrayList<String> params = new ArrayList<>();
        RequestUtil.addParam("game_id", "273", params);
        RequestUtil.addParam("log_detail", errDetail, params);
        RequestUtil.addTimestamp(params);
        RequestUtil.signParams(params);
        return RequestUtil.buildQuery(params);
    }
}
