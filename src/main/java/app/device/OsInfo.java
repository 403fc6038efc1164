/*
 * Fills a JSON object with OS, device, network and carrier fields. addOsInfo is the entry point:
 * it writes the Build values, caching four of them in AppConfig, and then adds the network type,
 * SIM region and carrier fields through the other two methods. Those two methods return false only
 * when there is no TelephonyManager, and addOsInfo ignores their results and always returns true.
 */
package app.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.share.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class OsInfo {
    /**
     * Writes carrier name, MCC+MNC and a device id into jsonObject. Returns false only when no
     * TelephonyManager is available; a JSONException is logged and still returns true.
     */
    public boolean addCarrierInfo(@NonNull Context context, @NonNull JSONObject jsonObject) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            return false;
        }
        try {
            // "carrier" gets the network operator's name, and "mcc_mnc" gets its numeric code.
            jsonObject.put("carrier", telephonyManager.getNetworkOperatorName());
            jsonObject.put("mcc_mnc", telephonyManager.getNetworkOperator());
            String udid = "unknown";
            // The device id is read only on API 23+ with READ_PHONE_STATE granted. Otherwise
            // "udid" is sent as "unknown".
            if (Build.VERSION.SDK_INT >= 23 &&
                    context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                            == PackageManager.PERMISSION_GRANTED) {
                try {
                    // If this call throws, udid stays "unknown" and the other carrier fields are
                    // still written.
                    udid = telephonyManager.getDeviceId();
                } catch (Exception ignored) {
                }
            }
            jsonObject.put("udid", udid);
        } catch (JSONException e) {
            Log.w("xxxx", "mcc: ");
        }
        return true;
    }


    /**
     * Lint's MissingPermission check is suppressed for this method. The Build.getSerial call below
     * relies on its own catch instead.
     */
    @SuppressLint("MissingPermission")
    public boolean addOsInfo(@NonNull Context context, @NonNull JSONObject jsonObject) {
        try {
            jsonObject.put("os", "Android");

            // Each Build value is cached in AppConfig on first use. Later calls send the stored
            // value even if the system value changes. An empty stored string counts as not cached.
            String os_version = AppConfig.getInstance().getString("os_version");
            if (TextUtils.isEmpty(os_version)) {
                os_version = Build.VERSION.RELEASE;
                AppConfig.getInstance().putString("os_version", os_version);
            }
            jsonObject.put("os_version", os_version);

            // The API level is read fresh on each call rather than cached.
            jsonObject.put("os_api", Build.VERSION.SDK_INT);

            String device_model = AppConfig.getInstance().getString("device_model");
            if (TextUtils.isEmpty(device_model)) {
                device_model = Build.MODEL;
                AppConfig.getInstance().putString("device_model", device_model);
            }
            jsonObject.put("device_model", device_model);

            String device_brand = AppConfig.getInstance().getString("device_brand");
            if (TextUtils.isEmpty(device_brand)) {
                device_brand = Build.BRAND;
                AppConfig.getInstance().putString("device_brand", device_brand);
            }
            jsonObject.put("device_brand", device_brand);

            String device_manufacturer = AppConfig.getInstance().getString("device_manufacturer");
            if (TextUtils.isEmpty(device_manufacturer)) {
                device_manufacturer = Build.MANUFACTURER;
                AppConfig.getInstance().putString("device_manufacturer", device_manufacturer);
            }
            jsonObject.put("device_manufacturer", device_manufacturer);

            // The first supported ABI is reported as the Build constant gives it.
            jsonObject.put("cpu_abi", Build.CPU_ABI);
            jsonObject.put("build_serial", Build.SERIAL);
            // On API 26+ the Build.SERIAL value written above is overwritten. If getSerial throws,
            // "unknown" is written instead.
            if (Build.VERSION.SDK_INT >= 26) {
                String serial = "unknown";
                try {
                    serial = Build.getSerial();
                } catch (Exception ignored) {
                }
                jsonObject.put("build_serial", serial);
            }

            // These helpers run inside the same try block. A JSONException here skips the
            // remaining calls, but the method still returns true.
            jsonObject.put("access", DeviceInfo.getNetworkType(context));
            addSimRegion(context, jsonObject);
            addCarrierInfo(context, jsonObject);
        } catch (JSONException e) {
            // do nothings
        }
        // Returns true even when a put failed or the telephony fields were skipped.
        return true;
    }

    /**
     * Writes the SIM's country code as "sim_region". It returns false only when there is no
     * TelephonyManager, and it returns true even if the put fails.
     */
    public boolean addSimRegion(@NonNull Context context, @NonNull JSONObject jsonObject) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return false;
        }
        String sim_region = telephonyManager.getSimCountryIso();
        try {
            jsonObject.put("sim_region", sim_region);
        } catch (JSONException e) {
            // do nothings
        }
        return true;
    }
}
