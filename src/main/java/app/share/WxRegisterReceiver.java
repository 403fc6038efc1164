/*
 * Broadcast receiver that WxShare.initApi registers for WeChat's refresh action; each broadcast
 * re-registers GameConfig.wxAppId on the shared static WxShare.api, so that client must already
 * exist.
 */
package app.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import app.config.GameConfig;

public class WxRegisterReceiver extends BroadcastReceiver {
    public static ChangeQuickRedirect changeQuickRedirect;

    public WxRegisterReceiver(WxShare share) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PatchProxy.proxy(new Object[]{context, intent}, this, changeQuickRedirect, false, 948, new Class[]{Context.class, Intent.class}, Void.TYPE).isSupported) {
            return;
        }

        WxShare.api.registerApp(GameConfig.wxAppId);
    }
}
