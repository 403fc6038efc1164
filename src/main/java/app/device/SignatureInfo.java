/*
 * Puts the MD5 of the app's first signing certificate, as hex, under "sig_hash" in a JSON object.
 * A value already stored in AppConfig is reused; otherwise the package signatures are read from
 * PackageManager and hashed. The computed hash is not written back to AppConfig, so each call
 * without a stored value hashes again.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.share.AppConfig;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureInfo {
    public boolean addSignatureHash(@NonNull Context context, @NonNull JSONObject jsonObject) {
        String appSign = AppConfig.getInstance().getString("sig_hash");
        if (TextUtils.isEmpty(appSign)) {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo =
                        pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            // Only the first signature is used; a missing package, an empty signature list or a
            // null entry leaves appSign as the empty stored value.
            if (packageInfo != null &&
                    packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                Signature signature = packageInfo.signatures[0];
                if (signature != null) {
                    byte[] sign = signature.toByteArray();
                    // MD5 of the signing certificate as a hex string
                    try {
                        if (sign != null && sign.length != 0) {
                            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                            messageDigest.update(sign);
                            appSign = AppConfig.toHex(messageDigest.digest(), false);
                        } else {
                            appSign = null;
                        }
                    } catch (Exception e) {
                        // A missing MD5 provider or any other failure clears the hash, so no field
                        // is added.
                        appSign = null;
                    }
                }
            }
        }
        // Only a null appSign is skipped; any other value is written as is.
        if (appSign != null) {
            try {
                jsonObject.put("sig_hash", appSign);
            } catch (JSONException e) {
                // do nothings
            }
        }
        return true;
    }
}
