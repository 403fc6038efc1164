/*
 * Adds "device_type" and the system build's display string ("rom") to a JSON object. It returns
 * false only when a put fails.
 */
package app.device;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/** The device's type (phone or tablet) and its system build. */
public class DeviceHelper {
    public boolean addDeviceInfo(@NonNull Context context, @NonNull JSONObject jsonObject) {
        try {
            // Masking keeps only the screen-size bits; LARGE and XLARGE both count as tablet
            // because the size constants grow with the screen.
            int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            jsonObject.put("device_type", size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone");
            jsonObject.put("rom", Build.DISPLAY);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
