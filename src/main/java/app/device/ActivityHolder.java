package app.device;

import android.app.Activity;

/**
 * Process-wide static slots that any code in the process can read or overwrite.
 */
public class ActivityHolder {
    public static String pageName;

    public static Activity activity;
}
