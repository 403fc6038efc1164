/*
 * Adds screen density and resolution fields to a JSON object. Each value is read from AppConfig
 * first, and the device is measured only when nothing is stored, after which the measured value is
 * stored. The density bucket name is derived from the dpi, and the resolution comes from
 * getScreenSize, which reads the real display metrics.
 */
package app.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.share.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayInfo {
    public boolean addDisplayInfo(@NonNull Context context, @NonNull JSONObject jsonObject) {
        int densityDpi = AppConfig.getInstance().getInt("densityDpi");
        // Zero is taken to mean the dpi has not been stored yet.
        if (densityDpi == 0) {
            densityDpi = context.getResources().getDisplayMetrics().densityDpi;
            AppConfig.getInstance().putInt("densityDpi", densityDpi);
        }
        String display_density = AppConfig.getInstance().getString("display_density");
        if (TextUtils.isEmpty(display_density)) {
            // Maps the listed dpi values to bucket names; any dpi not listed, such as 213, falls
            // to the default and is reported as "mdpi".
            switch (densityDpi) {
                case 120:
                    display_density = "ldpi";
                    break;
                default:
                case 160:
                    display_density = "mdpi";
                    break;
                case 240:
                    display_density = "hdpi";
                    break;
                case 260:
                case 280:
                case 300:
                case 320:
                    display_density = "xhdpi";
                    break;
                case 340:
                case 360:
                case 400:
                case 420:
                case 440:
                case 480:
                    display_density = "xxhdpi";
                    break;
                case 560:
                case 640:
                    display_density = "xxxhdpi";
                    break;
            }
            AppConfig.getInstance().putString("display_density", display_density);
        }
        try {
            jsonObject.put("density_dpi", densityDpi);
            jsonObject.put("display_density", display_density);
            String resolution = AppConfig.getInstance().getString("resolution");
            if (TextUtils.isEmpty(resolution)) {
                int[] wh = getScreenSize(context);
                // Written height first, so a 1080 by 2340 pixel screen gives "2340x1080".
                resolution = wh[1] + "x" + wh[0];
                AppConfig.getInstance().putString("resolution", resolution);
            }
            jsonObject.put("resolution", resolution);
        } catch (JSONException e) {
            // do nothings
        }
        // Always returns true; JSON errors are ignored.
        return true;
    }

    public int[] getScreenSize(@NonNull Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        Display display = wm.getDefaultDisplay();
        // Real metrics include the areas taken by system bars, so the size is the full display
        // rather than the app window.
        display.getRealMetrics(outMetrics);
        return new int[]{outMetrics.widthPixels, outMetrics.heightPixels};
    }
}
