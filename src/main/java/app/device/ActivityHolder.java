package app.device;

import android.app.Activity;
import android.content.Intent;

import app.calendar.PermissionManager;

import com.meituan.robust.ChangeQuickRedirect;

import scanner.CaptureActivity;

/**
 * Process-wide static slots that any code in the process can read or overwrite.
 */
public class ActivityHolder {
    public static ChangeQuickRedirect changeQuickRedirect;

    public static String pageName;

    public static Activity activity;

    /** The text of the last QR code scanned. */
    public static String scanResult;

    /**
     * Opens the QR scanner once the camera may be used; its result comes back to the activity as
     * request 2027. Without the permission, the request 1026 starts the scan again when granted.
     */
    public static void startCaptureActivity() {
        if (PermissionManager.getInstance().checkCameraPermission(activity)) {
            activity.startActivityForResult(new Intent(activity, CaptureActivity.class), 2027);
        }
    }
}
