// Stand-in for the Mintegral ad SDK's internal logger (its obfuscated name is kept): writes to the Android log.
package com.mintegral.msdk.base.utils;

import android.util.Log;

public class g {
    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
