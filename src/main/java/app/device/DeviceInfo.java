/*
 * Static helpers that read device and network facts: the SIM operator group, a persistent device
 * identifier, the app version code, the connection type, vibration, and whether one fixed package
 * is installed. getDeviceId shares state with other code through AppConfig. It reads "device_id",
 * "oaid" and "generate_id", then writes back the id it settles on, so later calls return the
 * cached value. The methods need no particular call order, but getDeviceId can only use an OAID
 * after OaidListener has stored one.
 */
package app.device;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import app.share.AppConfig;

import java.lang.reflect.Method;
import java.util.List;

public class DeviceInfo {

    // 0: no SIM, 1: China Mobile, 2: China Telecom, 3: China Unicom, 99: no mobile data or unknown
    public static int getOperatorType(Context context) {
        // The SIM check runs first, so a device without a SIM returns 0 even with mobile data on.
        // Mobile data being off returns 99 before the operator string is examined.
        if (!isSimCardInserted(context))
            return 0;
        if (!isMobileDataEnabled(context))
            return 99;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator string is matched against three fixed groups. For example, "46001" returns
        // 3, and any code outside the groups returns 99.
        String operator = telephonyManager.getSimOperator();
        if ("46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator)) {
            return 3;
        } else if ("46000".equals(operator) || "46002".equals(operator) || "46004".equals(operator) || "46007".equals(operator)) {
            return 1;
        } else if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
            return 2;
        }
        return 99;
    }

    private static boolean isSimCardInserted(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // No telephony service, or an empty operator string, is taken as no SIM.
        return tm != null && !TextUtils.isEmpty(tm.getSimOperator());
    }

    private static boolean isMobileDataEnabled(Context context) {
        boolean enabled = false;
        try {
            // Hidden API, reached through reflection
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            // Any failure of the reflective call is caught below and leaves enabled false, so
            // getOperatorType then reports 99. Possible failures include a missing method, refused
            // access, or a null result that cannot be unboxed.
            enabled = (Boolean) method.invoke(context.getSystemService(Context.CONNECTIVITY_SERVICE));
        } catch (Throwable throwable) {
            Log.d("isMobileDataEnabled", "Check mobile data encountered exception");
        }
        return enabled;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static String getDeviceId(Context context) {
        String serial;

        String storedId = AppConfig.getInstance().getString("device_id");
        // A cached id is reused only when it is non-empty and contains neither "null" nor
        // "unknown". A stored value such as "unknown" therefore forces a fresh lookup on every
        // call.
        if (!storedId.isEmpty() && !storedId.contains("null") && !storedId.contains("unknown")) {
            return storedId;
        }

        try {
            // On API 23 and later, READ_PHONE_STATE is checked at runtime and Build.SERIAL is used
            // without it. Below 23, only a missing TelephonyManager leads to the serial.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    serial = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                } else {
                    serial = Build.SERIAL;
                }
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    serial = tm.getDeviceId();
                } else {
                    serial = Build.SERIAL;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the lookups, such as a SecurityException from getDeviceId, sets
            // serial to null so that the fallback chain below runs.
            serial = null;
        }
        // Fall back to the OAID, then to the generated id
        if (serial == null || serial.isEmpty() || serial.contains("null") || serial.contains("unknown")) {
            serial = AppConfig.getInstance().getString("oaid");
            if (TextUtils.isEmpty(serial) || serial.contains("unknown")) {
                // generate_id is taken without the checks applied to the other sources, and
                // whatever it yields is cached below.
                serial = AppConfig.getInstance().getString("generate_id");
            }
        }
        // Even a value that would fail the check above is written here. That check decides on the
        // next call whether the cached value is reused or looked up again.
        AppConfig.getInstance().putString("device_id", serial);
        return serial;
    }

    /**
     * Returns 0 when the package lookup fails; otherwise the int versionCode field is returned as
     * is.
     */
    public static int getVersionCode(Context context) {
        int version = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns "wifi", a generation label such as "4g", the raw subtype name, or "" when no active
     * network is connected or it is neither Wi-Fi nor mobile.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
                return "wifi";
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subtypeName = activeNetInfo.getSubtypeName();
                int networkType = activeNetInfo.getSubtype();
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return "2g";
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        return "3g";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4g";
                    // HSPAP and UMTS get their own cases but give the same "3g" result as the
                    // group above.
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        return "3g";
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return "3g";
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5g";
                    default:
                        // For a subtype code not listed, three names compared case-insensitively
                        // map to "3g". A subtype named "wcdma" gives "3g"; any other name is
                        // returned unchanged.
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA")
                                || subtypeName.equalsIgnoreCase("WCDMA")
                                || subtypeName.equalsIgnoreCase("CDMA2000"))
                            return "3g";
                        else
                            return subtypeName;
                }
            }
        }
        return "";
    }

    public static boolean vibrate(int ms, int repeat, Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Returns false without vibrating when the device has no vibrator; true only means the
        // request was issued.
        if (!vibrator.hasVibrator())
            return false;
        // Pattern {0, ms} starts at once and vibrates for ms. repeat is Vibrator's repeat index,
        // not a count: -1 plays once and 0 repeats until cancel().
        vibrator.vibrate(new long[]{0, ms}, repeat);
        return true;
    }

    /**
     * Stops any vibration started by vibrate, including one repeating with repeat 0.
     */
    public static void cancelVibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
    }

    public static boolean isWeChatInstalled() {
        boolean result = false;
        // Uses the Context held by AppConfig rather than a parameter, so that context must already
        // be set. The method scans the installed package list for an exact package-name match and
        // returns false when the list is null.
        List<PackageInfo> packages = AppConfig.getInstance().context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName.equals("com.tencent.mm")) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

}
