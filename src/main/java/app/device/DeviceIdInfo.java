/*
 * Fills a JSON object with device identifiers, reading each from the system or from values stored
 * in AppConfig so that later calls report the same ids. addDeviceIds takes openudid from
 * ANDROID_ID, then from the stored value, and finally from a fresh random hex string, using
 * isValidId to judge each candidate. It then calls addClientUdid for the clientudid and
 * generate_id fields. Each generated value is written back to AppConfig before it is put into the
 * JSON.
 */
package app.device;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.share.AppConfig;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdInfo {

    /**
     * Always returns true; a failing lookup or JSON put is swallowed rather than reported.
     */
    public boolean addDeviceIds(@NonNull Context context, @NonNull JSONObject jsonObject) {
        String openudid = null;
        try {
            openudid = Settings.Secure
                    .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        // A null, too short or non-hex id, including a failed lookup, falls through to the stored
        // value.
        if (!isValidId(openudid)) {
            openudid = AppConfig.getInstance().getString("openudid");
        }
        if (!isValidId(openudid)) {
            SecureRandom random = new SecureRandom();
            // 64 random bits give at most 16 hex digits, so only the short side needs padding.
            openudid = new BigInteger(64, random).toString(16);
            if (openudid.charAt(0) == '-') {
                openudid = openudid.substring(1);
            }
            // Left-pads with 'F' to 13 characters, the minimum isValidId accepts; a 10-digit
            // value, for example, gets "FFF" in front.
            int nFill = 13 - openudid.length();
            if (nFill > 0) {
                StringBuilder sb = new StringBuilder();
                while (nFill > 0) {
                    sb.append('F');
                    nFill--;
                }
                sb.append(openudid);
                openudid = sb.toString();
            }
            AppConfig.getInstance().putString("openudid", openudid);
        }
        try {
            jsonObject.put("openudid", openudid);
        } catch (JSONException e) {
            // do nothings
        }
        addClientUdid(jsonObject);
        return true;
    }

    public final boolean isValidId(String udid) {
        int len;
        if (udid != null) {
            len = udid.length();
        } else {
            len = 0;
        }
        // Accepts 13 to 128 characters made of hex digits in either case or '-'. Null counts as
        // length 0 and fails.
        if (len >= 13 && len <= 128) {
            for (int i = 0; i < len; i++) {
                char c = udid.charAt(i);
                if (!(c >= '0' && c <= '9') &&
                        !(c >= 'a' && c <= 'f') &&
                        !(c >= 'A' && c <= 'F') &&
                        c != '-') {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private void addClientUdid(@NonNull JSONObject jsonObject) {

        StringBuffer id = new StringBuffer();

        // The MAC part only matters when generate_id is not yet stored.
        String macAddress = AppConfig.getInstance().getString("mac_addr");
        if (!TextUtils.isEmpty(macAddress) && !macAddress.contains("null") && !macAddress.contains("unknown")) {
            id.append(macAddress.replace(":", ""));
        }

        String clientudid = AppConfig.getInstance().getString("clientudid");
        if (TextUtils.isEmpty(clientudid)) {
            clientudid = UUID.randomUUID().toString();
            AppConfig.getInstance().putString("clientudid", clientudid);
        }
        String generateId = AppConfig.getInstance().getString("generate_id");
        if (TextUtils.isEmpty(generateId)) {
            if (!TextUtils.isEmpty(clientudid)) {
                String uid = clientudid.replace("-", "");
                if (uid.length() > 0) {
                    id.append(uid);
                }
            }
            // generate_id is the MD5 of the colon-free MAC followed by the dash-free clientudid;
            // once stored it is not recomputed, even if the MAC changes.
            generateId = AppConfig.md5(id.toString(), false);
            AppConfig.getInstance().putString("generate_id", generateId);
        }
        try {
            jsonObject.put("clientudid", clientudid);
            jsonObject.put("generate_id", generateId);
        } catch (JSONException e) {
        }

    }

}
