// Stand-in for the MSA device identifier SDK (1.0.x), which no registry serves. It answers as a device
// without a vendor identifier service does: "device not supported", and the listener is never called.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {
    /** The SDK's "device not supported" result. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
