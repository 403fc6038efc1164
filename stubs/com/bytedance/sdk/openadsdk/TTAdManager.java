// Stand-in for the Pangle (ByteDance) ad SDK: makes the object that loads ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
