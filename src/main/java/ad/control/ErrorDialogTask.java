/*
 * Shows a modal error alert holding the given message, packaged as a Runnable so a caller such as
 * AdConfig.applyLockRule can post it to the UI thread with runOnUiThread.
 */
package ad.control;

import android.app.AlertDialog;

import com.dortetix.h5game.MainActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public final class ErrorDialogTask implements Runnable {
    public static ChangeQuickRedirect changeQuickRedirect;
    public final String message;

    public ErrorDialogTask(String message) {
        this.message = message;
    }

    public void run() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 349, new Class[0], Void.TYPE).isSupported) {
            // The null click listener is enough, because an AlertDialog button closes the dialog
            // when tapped.
            new AlertDialog.Builder(MainActivity.context).setTitle("错误").setMessage(this.message).setPositiveButton("确定", null).show();
        }
    }
}
