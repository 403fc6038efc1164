/*
 * Finds the device's Wi-Fi MAC address and puts it into a caller's JSON object under "mc",
 * remembering the last address seen in AppConfig under "mac_addr". On API 23 and later it first
 * reads the hardware address of the wlan0 interface. If that yields nothing, it asks WifiManager,
 * and if both fail it uses the stored address. putMacAddress returns true on every path.
 */
package app.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import app.share.AppConfig;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class MacAddressHelper {

    public boolean putMacAddress(Context context, JSONObject constantParams) {
        String mac = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();

                // Stops at the first wlan0 interface with a non-empty hardware address; an
                // interface with a null or empty address is skipped.
                while (enumeration != null && enumeration.hasMoreElements()) {
                    NetworkInterface nif = enumeration.nextElement();
                    if ("wlan0".equals(nif.getName())) {
                        byte[] address = nif.getHardwareAddress();
                        if (address != null && address.length > 0) {
                            StringBuilder stringBuilder = new StringBuilder();

                            for (byte b : address) {
                                // Each byte becomes two uppercase hex digits and a colon, with
                                // negative bytes shown as their unsigned value. For example, bytes
                                // 0x0A and (byte)-1 give "0A:FF:", and the trailing colon is
                                // removed below to give "0A:FF".
                                stringBuilder.append(String.format("%02X:", b));
                            }

                            if (stringBuilder.length() > 0)
                                stringBuilder.deleteCharAt(stringBuilder.length() - 1);

                            mac = stringBuilder.toString();
                            break;
                        }
                    }
                }
            } catch (SocketException ignored) {
            }
        }
        // This fallback also runs on every device below API 23. A SecurityException from the
        // system service leaves mac empty.
        if (TextUtils.isEmpty(mac)) {
            try {
                @SuppressLint("WifiManagerLeak")
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                @SuppressLint("HardwareIds")
                WifiInfo info = wifiManager.getConnectionInfo();

                if (info != null)
                    mac = info.getMacAddress();
            } catch (SecurityException ignored) {
            }
        }

        // Use the stored address when none could be read now
        try {
            String last = AppConfig.getInstance().getString("mac_addr");
            if (!TextUtils.isEmpty(mac)) {
                // AppConfig is written only when the address differs from the stored one, so an
                // unchanged address costs no write.
                if (!TextUtils.equals(last, mac)) {
                    AppConfig.getInstance().putString("mac_addr", mac);
                }
                constantParams.put("mc", mac);
            } else if (!TextUtils.isEmpty(last)) {
                constantParams.put("mc", last);
            }
        } catch (JSONException ignored) {
        }
        return true;
    }
}
