// Stand-in for the Baidu ad SDK's logger entry (only its logger is named by the code): writes to the Android log.
package com.baidu.mobads.utils;

import android.util.Log;

public class XAdSDKFoundationFacade {
    private static final XAdSDKFoundationFacade INSTANCE = new XAdSDKFoundationFacade();
    private final AdLogger logger = new AdLogger();

    public static XAdSDKFoundationFacade getInstance() {
        return INSTANCE;
    }

    public AdLogger getAdLogger() {
        return logger;
    }

    public static class AdLogger {
        public void d(Throwable t) {
            Log.d("BaiduAd", String.valueOf(t), t);
        }
    }
}
