// Stand-in for the Pangle (ByteDance) ad SDK: keeps the settings it is started with.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager manager;

    public static void init(Context context, TTAdConfig config) {
        manager = new TTAdManager(config);
    }

    /** Null until init has run, as in the SDK. */
    public static TTAdManager getAdManager() {
        return manager;
    }
}
