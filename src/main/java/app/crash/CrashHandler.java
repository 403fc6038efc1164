/*
 * Installs a process-wide uncaught-exception handler that, for a non-null throwable, starts a
 * toast thread, reports device details with stack traces, waits three seconds and kills the
 * process. init must run first: it saves the previous default handler and registers this one. Each
 * method first offers the call to PatchProxy; when the result isSupported, the patch's result
 * replaces the method body.
 */
package app.crash;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import app.report.ErrorReporter;
import app.share.AppConfig;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler implements UncaughtExceptionHandler {
    public static ChangeQuickRedirect changeQuickRedirect;
    public static final CrashHandler instance = new CrashHandler();
    public Context context;
    public UncaughtExceptionHandler defaultHandler;

    public void init(Context context) {
        if (!PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 793, new Class[]{Context.class}, Void.TYPE).isSupported) {
            this.context = context;
            // The previous default is saved before being replaced, so uncaughtException can still
            // hand a null throwable to it.
            this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable th) {
        if (PatchProxy.proxy(new Object[]{thread, th}, this, changeQuickRedirect, false, 794, new Class[]{Thread.class, Throwable.class}, Void.TYPE).isSupported) {
            return;
        }
        // Delegation happens only when handleException returns false and a previous handler
        // exists. That is a null throwable, or a patch that says so. In every other case control
        // falls through to the kill below.
        if (!handleException(th)) {
            if (this.defaultHandler != null) {
                this.defaultHandler.uncaughtException(thread, th);
                return;
            }
        }
        try {
            // The three-second pause runs on the crashing thread and gives the toast thread time
            // to show its message before the process ends.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            Log.e("CrashHandler", "exception : ", e);
            e.printStackTrace();
        }
        Process.killProcess(Process.myPid());
        System.exit(1);
    }

    private final boolean handleException(Throwable th) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{th}, this, changeQuickRedirect, false, 795, new Class[]{Throwable.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        } else if (th == null) {
            return false;
        } else {
            // The toast runs on its own thread while the report is built synchronously here, so
            // reporting finishes before uncaughtException starts its pause.
            new CrashToastThread(this).start();
            reportCrashInfo(th);
            return true;
        }
    }

    // Builds the device info plus stack traces, reports and logs it, and returns the text.
    private final String reportCrashInfo(Throwable th) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{th}, this, changeQuickRedirect, false, 796, new Class[]{Throwable.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("device_brand=").append(AppConfig.getInstance().getString("device_manufacturer")).append("\n");
        stringBuffer.append("device_model=").append(AppConfig.getInstance().getString("device_model")).append("\n");
        stringBuffer.append("device_os_ver=").append(AppConfig.getInstance().getString("os_version")).append("\n");
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // printStackTrace already writes the nested Caused-by sections; the loop then appends each
        // cause's full trace again on its own, so a chain of two causes adds two extra blocks.
        th.printStackTrace(printWriter);
        for (Throwable cause = th.getCause(); cause != null; cause = cause.getCause()) {
            cause.printStackTrace(printWriter);
        }
        printWriter.close();
        stringBuffer.append(stringWriter.toString());
        ErrorReporter.reportError(stringBuffer.toString());
        Log.w("CrashHandler", stringBuffer.toString());
        return stringBuffer.toString();
    }
}
