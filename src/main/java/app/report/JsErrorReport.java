/*
 * Runnable that posts an already signed error body to log/errorReport and logs the server reply
 * under the jsErrReport tag; ErrorReporter.reportJsError builds the body and starts this on a new
 * thread.
 */
package app.report;

import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import app.net.HttpClient;

public final class JsErrorReport implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;

    public final String message;

    public JsErrorReport(String message) {
        this.message = message;
    }

    public void run() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 744, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        Log.w("jsErrReport", HttpClient.post("log/errorReport", this.message, "utf-8"));
    }
}
