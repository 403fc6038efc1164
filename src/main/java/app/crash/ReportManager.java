/*
 * Lazily created singleton that accepts a context once and logs the supplied config.
 */
package app.crash;

import android.content.Context;
import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import org.json.JSONObject;

public class ReportManager {
    public static volatile ReportManager instance;
    public static ChangeQuickRedirect changeQuickRedirect;
    public volatile Context context;

    public static ReportManager getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 798, new Class[0], ReportManager.class);
        if (result.isSupported) {
            return (ReportManager) result.result;
        }
        // Double-checked locking: the volatile field lets the second null check inside the lock
        // see an instance published by another thread, so only one is built.
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context context, JSONObject config) {
        if (PatchProxy.proxy(new Object[]{context, config}, this, changeQuickRedirect, false, 799, new Class[]{Context.class, JSONObject.class}, Void.TYPE).isSupported) {
            return;
        }
        // Only the first call with a non-null context is kept; later calls and null contexts just
        // log a warning. config must be non-null on the accepting call, since its toString is
        // logged.
        if (this.context != null) {
            Log.w("lsreport", "initd , do not init again");
        } else if (context == null) {
            Log.w("lsreport", "context is null");
        } else {
            this.context = context;
            Log.w("lsreport", config.toString());
        }
    }
}
