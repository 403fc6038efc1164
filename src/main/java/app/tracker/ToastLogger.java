/*
 * Static helpers for diagnostics: logWarning writes to the Android log under the tag
 * "outputlogout", and the two toast methods show a short toast through MainActivity.context, which
 * must be an Activity. Both toast methods drop the message when that context is null and otherwise
 * post a Runnable with runOnUiThread, so they may be called from any thread; the centered variant
 * differs only in gravity.
 */
package app.tracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.dortetix.h5game.MainActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 日志输出与 toast 工具类
 */
public class ToastLogger {
    public static ChangeQuickRedirect changeQuickRedirect;
    public static void logWarning(String message) {
        if (PatchProxy.proxy(new Object[]{message}, null, changeQuickRedirect, true, 679, new Class[]{String.class},Void.TYPE).isSupported){return;}
        Log.w("outputlogout", message);
    }

    public static void showToast(String message) {
        if (PatchProxy.proxy(new Object[]{message}, null, changeQuickRedirect, true, 680, new Class[]{String.class},Void.TYPE).isSupported){return;}
        // MainActivity.context is cast to Activity, so it must hold an Activity for runOnUiThread.
        Context context = MainActivity.context;
        // A null context makes the call a silent no-op; nothing is logged.
        if (context == null) return;
        ((Activity) context).runOnUiThread(new Runnable() {
            // The anonymous Runnable has its own redirect field, so its run can be patched
            // separately from showToast.
            public static ChangeQuickRedirect changeQuickRedirect;
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 682, new Class[0],Void.TYPE).isSupported){return;}
                // Runs on the UI thread, so callers may be on any thread; MainActivity.context is read again
                // here, not the checked copy.
                Toast.makeText(MainActivity.context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showCenteredToast(String message) {
        if (PatchProxy.proxy(new Object[]{message}, null, changeQuickRedirect, true, 681, new Class[]{String.class},Void.TYPE).isSupported){return;}
        Context context = MainActivity.context;
        if (context == null) return;
        ((Activity) context).runOnUiThread(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 683, new Class[0],Void.TYPE).isSupported){return;}
                Toast toast = Toast.makeText(MainActivity.context, message, Toast.LENGTH_SHORT);
                // Gravity.CENTER with zero x and y offsets places the toast in the middle of the
                // screen.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
