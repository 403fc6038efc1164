// Stand-in for the ByteDance AppLog analytics SDK, which no registry serves: it keeps what it is given
// and sends nothing.
package com.bytedance.applog;

import android.content.Context;

public class AppLog {
    public static boolean logEnabled;
    public static InitConfig config;

    public static void setEnableLog(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }
}
