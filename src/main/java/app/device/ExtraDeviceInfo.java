/*
 * Adds the default locale's language and country and the time zone's offset to a JSON object. It
 * returns false only when a put fails.
 */
package app.device;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

/** The device's language, region and time zone. */
public class ExtraDeviceInfo {
    public boolean addExtraInfo(@NonNull JSONObject jsonObject) {
        try {
            Locale locale = Locale.getDefault();
            jsonObject.put("language", locale.getLanguage());
            jsonObject.put("region", locale.getCountry());
            // The raw offset in ms is divided by 3600000 with integer division, so daylight saving
            // is left out and part hours are cut off. For example, +5:30 is 19800000 ms, which
            // gives 5.
            jsonObject.put("timezone", TimeZone.getDefault().getRawOffset() / 3600000);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
