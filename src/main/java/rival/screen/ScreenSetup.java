/*
 * Stores the given activity in three static fields, ScreenSetup.activity, ActivityHolder.activity
 * and DownloadManager.activity, and reads the display metrics into locals. It must be constructed
 * before DownloadManager.enqueue, which posts tasks through DownloadManager.activity.
 */
package rival.screen;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import rival.download.DownloadManager;
import app.device.ActivityHolder;

public class ScreenSetup {

    public static Activity activity;

    public ScreenSetup(Activity act, String url, String variables_json_url, String urls_json_url) {
        activity = act;
        ActivityHolder.activity = activity;

        Log.i("rival_sdk", "Os constructor...");

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) ActivityHolder.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

        int osXraySize = displayMetrics.heightPixels;
        int screenPar = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        int densityDpi = displayMetrics.densityDpi;
        // Without this, enqueue and finish would fail when they post to the UI thread.
        DownloadManager.activity = activity;
    }
}
