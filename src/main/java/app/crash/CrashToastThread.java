/*
 * A one-off thread that shows a short toast with the context held by CrashHandler, which its init
 * must have set first.
 */
package app.crash;

import android.os.Looper;
import android.widget.Toast;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class CrashToastThread extends Thread {
    public static ChangeQuickRedirect changeQuickRedirect;
    public final CrashHandler handler;

    public CrashToastThread(CrashHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 797, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Toast needs a Looper on the calling thread; loop() then blocks, so this thread runs
        // until the process is killed.
        Looper.prepare();
        Toast.makeText(this.handler.context, "程序出现异常，内容已上报，程序即将退出！", Toast.LENGTH_SHORT).show();
        Looper.loop();
    }
}
