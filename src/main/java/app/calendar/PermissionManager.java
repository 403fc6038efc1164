/*
 * Handles runtime permissions for the main activity and reports denials and rechecks to the web
 * page through CallbackDispatcher. One lazily created instance holds the activity passed to init.
 * The methods that call into that activity need init to have run first. init at once asks for the
 * permissions listed in GameConfig.requiredPermissions, and calls the activity's
 * onPermissionsGranted when none are missing. The calendar and camera checks request their own
 * permissions with codes 1025 and 1026 and return false while any is missing. showPermissionDialog
 * sends the user to the app's settings screen. onPermissionResult reports the granted state for
 * codes 2025 and 2026.
 */
package app.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;

import app.config.GameConfig;
import app.web.bridge.CallbackDispatcher;
import com.dortetix.h5game.MainActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * volatile, so the double-checked creation in getInstance hands other threads a fully built
     * instance.
     */
    public static volatile PermissionManager instance;
    /**
     * Code of the most recent dialog; it picks the message text.
     */
    public static int settingsRequestCode;
    /**
     * Set by init and null before it.
     */
    public MainActivity activity;

    public static PermissionManager getInstance() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], (Object) null, changeQuickRedirect, true, 782, new Class[0], PermissionManager.class);
        if (proxyResult.isSupported) {
            return (PermissionManager) proxyResult.result;
        }
        // The unlocked test skips the lock once the instance exists. The second test inside the
        // lock stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    public void init(MainActivity activity) {
        if (!PatchProxy.proxy(new Object[]{activity}, this, changeQuickRedirect, false, 783, new Class[]{MainActivity.class}, Void.TYPE).isSupported) {
            this.activity = activity;
            requestPermissions();
        }
    }

    public void requestPermissions() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 784, new Class[0], Void.TYPE).isSupported) {
            // Runtime permission checks exist only from API 23. Older devices fall through to the
            // direct onPermissionsGranted call at the end.
            if (Build.VERSION.SDK_INT >= 23) {
                List<String> mPermissions = new ArrayList<>();
                if (!TextUtils.isEmpty(GameConfig.requiredPermissions)) {
                    // Entries are bare permission names separated by commas, and each gets the
                    // android.permission. prefix. Empty entries, as from a doubled or trailing
                    // comma, are skipped. Example: "CAMERA,READ_PHONE_STATE" gives two full names,
                    // and only those not yet held are requested.
                    String[] p = GameConfig.requiredPermissions.split(",");
                    for (int i = 0; i < p.length; i++) {
                        if (!TextUtils.isEmpty(p[i])) {
                            String mPermission = "android.permission." + p[i];
                            // checkSelfPermission returns 0 for a permission that is held; any
                            // other value counts as missing.
                            if (this.activity.checkSelfPermission(mPermission) != 0) {
                                mPermissions.add(mPermission);
                            }
                        }
                    }
                }
                if (mPermissions.isEmpty()) {
                    this.activity.onPermissionsGranted();
                    return;
                }
                String[] permissions = new String[mPermissions.size()];
                mPermissions.toArray(permissions);
                // onPermissionsGranted is not called on this path. The user's answer comes back
                // later to the activity's permission-result callback with code 1024.
                this.activity.requestPermissions(permissions, 1024);
                return;
            }
            this.activity.onPermissionsGranted();
        }
    }

    /**
     * Returns true when both calendar permissions are held, or below API 23. Otherwise it requests
     * the missing ones with code 1025 and returns false at once, without waiting for the user's
     * answer.
     */
    public Boolean checkCalendarPermissions() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 785, new Class[0], Boolean.class);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        Boolean ret = true;
        if (Build.VERSION.SDK_INT >= 23) {
            ret = false;
            List<String> mPermissions = new ArrayList<>();
            if (this.activity.checkSelfPermission("android.permission.READ_CALENDAR") != 0) {
                mPermissions.add("android.permission.READ_CALENDAR");
            }
            if (this.activity.checkSelfPermission("android.permission.WRITE_CALENDAR") != 0) {
                mPermissions.add("android.permission.WRITE_CALENDAR");
            }
            if (mPermissions.isEmpty()) {
                ret = true;
            } else {
                String[] permissions = new String[mPermissions.size()];
                mPermissions.toArray(permissions);
                this.activity.requestPermissions(permissions, 1025);
            }
        }
        return ret;
    }

    /**
     * Reports the calendar refusal on the calendarObj channel with code 0, the same channel and
     * code insertReminder uses for a failed reminder row.
     */
    public void onCalendarPermissionDenied() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 786, new Class[0], Void.TYPE).isSupported) {
            CallbackDispatcher.dispatch("calendarObj", 0, "日历权限申请被拒绝", true);
        }
    }

    /**
     * Follows the calendar check, but uses the activity passed in rather than the stored one, and
     * asks with code 1026.
     */
    public Boolean checkCameraPermission(Activity activity) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{activity}, this, changeQuickRedirect, false, 787, new Class[]{Activity.class}, Boolean.class);
        if (proxyResult.isSupported) {
            return (Boolean) proxyResult.result;
        }
        Boolean ret = true;
        if (Build.VERSION.SDK_INT >= 23) {
            ret = false;
            List<String> mPermissions = new ArrayList<>();
            if (activity.checkSelfPermission("android.permission.CAMERA") != 0) {
                mPermissions.add("android.permission.CAMERA");
            }
            if (mPermissions.isEmpty()) {
                ret = true;
            } else {
                String[] permissions = new String[mPermissions.size()];
                mPermissions.toArray(permissions);
                activity.requestPermissions(permissions, 1026);
            }
        }
        return ret;
    }

    /**
     * Camera refusals go to scanObj with -1, unlike the 0 used for the calendar.
     */
    public void onCameraPermissionDenied() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 788, new Class[0], Void.TYPE).isSupported) {
            CallbackDispatcher.dispatch("scanObj", -1, "相机权限申请被拒绝", true);
        }
    }

    /**
     * Handles code 2026 by rechecking CAMERA and code 2025 by rechecking WRITE_CALENDAR. These are
     * the codes whose dialog messages name the camera and the calendar. It sends 1 or 0 on
     * permissionAlertObj. Any other code, or a device below API 23, sends nothing.
     */
    public void onPermissionResult(int requestCode) {
        if (!PatchProxy.proxy(new Object[]{new Integer(requestCode)}, this, changeQuickRedirect, false, 789, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            if (requestCode == 2026) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (this.activity.checkSelfPermission("android.permission.CAMERA") == 0) {
                        CallbackDispatcher.dispatch("permissionAlertObj", 1, "权限授予", true);
                    } else {
                        CallbackDispatcher.dispatch("permissionAlertObj", 0, "权限未授予", true);
                    }
                }
            } else if (requestCode == 2025 && Build.VERSION.SDK_INT >= 23) {
                // Only WRITE_CALENDAR is rechecked for this code.
                if (this.activity.checkSelfPermission("android.permission.WRITE_CALENDAR") == 0) {
                    CallbackDispatcher.dispatch("permissionAlertObj", 1, "权限授予", true);
                } else {
                    CallbackDispatcher.dispatch("permissionAlertObj", 0, "权限未授予", true);
                }
            }
        }
    }

    /**
     * The message follows requestCode: 2025 gives the calendar text, 2026 the camera text, and any
     * other code the phone IMEI text. The positive button opens this app's details page in system
     * settings through startActivityForResult with requestCode. showCancel adds a button that
     * reports a refusal.
     */
    public void showPermissionDialog(int requestCode, boolean showCancel) {
        if (!PatchProxy.proxy(new Object[]{new Integer(requestCode), new Byte(showCancel ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 790, new Class[]{Integer.TYPE, Boolean.TYPE}, Void.TYPE).isSupported) {
            // The positive-button listener opens the settings screen with this dialog's own code,
            // even after a later dialog has set another.
            settingsRequestCode = requestCode;
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setTitle("功能受限");
            String message = "APP需要开启电话IMEI权限，请前往设置开启。";
            // Compares the field that was just set, which here equals comparing requestCode.
            if (settingsRequestCode == 2025) {
                message = "需要开启日历提醒权限，请前往设置开启。";
            } else if (settingsRequestCode == 2026) {
                message = "需要开启相机权限，请前往设置开启。";
            }
            builder.setMessage(message);
            builder.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!PatchProxy.proxy(new Object[]{dialog, new Integer(which)}, this, changeQuickRedirect, false, 791, new Class[]{DialogInterface.class, Integer.TYPE}, Void.TYPE).isSupported) {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", PermissionManager.this.activity.getPackageName(), (String) null));
                        PermissionManager.this.activity.startActivityForResult(intent, requestCode);
                    }
                }
            });
            if (showCancel) {
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!PatchProxy.proxy(new Object[]{dialog, new Integer(which)}, this, changeQuickRedirect, false, 792, new Class[]{DialogInterface.class, Integer.TYPE}, Void.TYPE).isSupported) {
                            dialog.cancel();
                            // Reports the refusal on permissionAlertObj with code 0, the channel
                            // onPermissionResult also uses.
                            CallbackDispatcher.dispatch("permissionAlertObj", 0, "请求被拒绝", true);
                        }
                    }
                });
            }
            // Back cancels the dialog as the cancel button does, and the page hears the same.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CallbackDispatcher.dispatch("permissionAlertObj", 0, "请求被拒绝", true);
                }
            });
            AlertDialog dialog = builder.create();
            // Swallow the search key while the dialog is shown.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning true consumes the key. Every other key, Back included, goes on to
                    // the dialog's normal handling.
                    return keyCode == 84;
                }
            });
            // Once the activity is finishing, no dialog is shown and no callback is sent.
            if (!this.activity.isFinishing()) {
                dialog.show();
            }
        }
    }
}
