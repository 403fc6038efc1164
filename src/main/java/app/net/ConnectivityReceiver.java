/*
 * Forwards system connectivity broadcasts to MainActivity.activity, passing the network class from
 * HttpClient.getNetworkState: 1 for Wi-Fi, 0 for mobile, -1 otherwise.
 */
package app.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dortetix.h5game.MainActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class ConnectivityReceiver extends BroadcastReceiver {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Read from the static field once, when the receiver is constructed, and not again on each
     * broadcast.
     */
    public NetworkListener listener = MainActivity.activity;

    public interface NetworkListener {
        void onNetworkChanged(int networkType);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(PatchProxy.proxy(new Object[]{context, intent}, this, changeQuickRedirect, false, 769, new Class[]{Context.class, Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            this.listener.onNetworkChanged(HttpClient.getNetworkState(context));
        }
    }
}
