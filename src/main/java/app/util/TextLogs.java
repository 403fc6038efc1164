/*
 * Static helpers that build text with StringBuilder or string concatenation and hand it to several
 * logging back ends (Android Log and logger classes from the imported SDKs), plus one linear
 * transform and one SharedPreferences write. No method keeps state between calls. The
 * StringBuilder methods either return the builder's full contents as a String, return a new
 * builder for the caller to keep appending to, or change the caller's builder and return nothing.
 * Several of the logging methods take their tag as the last argument.
 */
package app.util;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mobads.utils.XAdSDKFoundationFacade;
import com.mintegral.msdk.base.utils.g;
import com.mintegral.msdk.c.b_2;
import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.util.GDTLogger;
import com.tencent.smtt.utils.TbsLog;
import com.umeng.commonsdk.debug.UMLogUtils;

public class TextLogs {
    /**
     * Shifts value by origin, scales by scale, then adds offset. Example: scaleOffset(5, 2, 3, 1) =
     * 1 + (5 - 2) * 3 = 10.
     */
    public static float scaleOffset(float value, float origin, float scale, float offset) {
        return offset + (value - origin) * scale;
    }

    public static com.mintegral.msdk.c.a_2 getMintegralSettings(b_2 settingManager) {
        // The argument to b comes from a static call chain on a_2, so the result depends on what
        // that chain returns at call time.
        return settingManager.b(com.mintegral.msdk.base.controller.a_2.d().j());
    }

    /**
     * Returns everything in sb, not only the added label. A missing adapter or layout manager
     * prints as "null" through string concatenation.
     */
    public static String appendExceptionLabel(RecyclerView recyclerView, final StringBuilder sb) {
        // exceptionLabel() is package-private in RecyclerView; the same label from its public members.
        sb.append(" " + recyclerView + ", adapter:" + recyclerView.getAdapter() + ", layout:"
                + recyclerView.getLayoutManager() + ", context:" + recyclerView.getContext());
        return sb.toString();
    }

    public static String appendSimpleName(Class cls, final StringBuilder sb, String str) {
        // The caller's builder is changed as well as read, so text appended here stays in sb after
        // the call.
        sb.append(cls.getSimpleName());
        sb.append(str);
        return sb.toString();
    }

    public static String concatInt(final String str, int i) {
        // String concatenation turns a null str into "null", so concatInt(null, 7) gives "null7"
        // rather than throwing.
        return str + i;
    }

    public static String concatLong(final String str, long l) {
        return str + l;
    }

    public static String concatFragment(final String str, Fragment fragment, String str2) {
        // The fragment appears through its toString().
        return str + fragment + str2;
    }

    public static String appendUrl(String str, final StringBuilder sb) {
        // Appends whatever makeUrl returns for str, then returns the whole builder contents.
        sb.append(UMLogUtils.makeUrl(str));
        return sb.toString();
    }

    public static String appendIntAndText(final StringBuilder sb, int i, String str) {
        sb.append(i);
        sb.append(str);
        return sb.toString();
    }

    public static String appendTwo(final StringBuilder sb, String str, String str2) {
        sb.append(str);
        sb.append(str2);
        return sb.toString();
    }

    public static StringBuilder newStringBuilder(final String str) {
        // The returned builder is new, so the caller can keep appending to it without touching any
        // other builder.
        return new StringBuilder().append(str);
    }

    public static StringBuilder newBuilderIntText(final String str, int i, final String str2) {
        return new StringBuilder().append(str).append(i).append(str2);
    }

    public static StringBuilder newBuilderIntTextInt(final String str, int i, final String str2, int i2, final String str3) {
        // Example: newBuilderIntTextInt("w=", 3, ", h=", 4, "") holds "w=3, h=4".
        return new StringBuilder().append(str).append(i).append(str2).append(i2).append(str3);
    }

    public static StringBuilder newBuilderLongText(final String str, long l, final String str2) {
        return new StringBuilder().append(str).append(l).append(str2);
    }

    public static StringBuilder newBuilderTwo(final String str, String str2) {
        return new StringBuilder().append(str).append(str2);
    }

    public static StringBuilder newBuilderThree(final String str, String str2, String str3) {
        return new StringBuilder().append(str).append(str2).append(str3);
    }

    public static StringBuilder newBuilderFive(final String str, String str2, String str3, String str4, String str5) {
        return new StringBuilder().append(str).append(str2).append(str3).append(str4).append(str5);
    }

    public static StringBuilder appendStringToBuffer(final StringBuilder sb, String str, String str2, final StringBuffer stringBuffer, String str3) {
        // Finishes sb, copies all of its text into stringBuffer, and returns a fresh builder
        // seeded with str3. sb itself is not cleared. Example: sb "a", str "b", str2 "c", str3 "d"
        // adds "abc" to the buffer and returns a builder holding "d".
        sb.append(str);
        sb.append(str2);
        stringBuffer.append(sb.toString());
        return new StringBuilder().append(str3);
    }

    public static StringBuilder appendToBuffer(final StringBuilder sb, int i, String str, final StringBuffer stringBuffer, String str2) {
        // Same flow as appendStringToBuffer, but the first value appended is an int.
        sb.append(i);
        sb.append(str);
        stringBuffer.append(sb.toString());
        return new StringBuilder().append(str2);
    }

    public static void putStringPref(final SharedPreferences sharedPreferences, String str, String str2) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later read in this process sees the value even before the write completes.
        sharedPreferences.edit().putString(str, str2).apply();
    }

    public static void logException(final Exception e) {
        XAdSDKFoundationFacade.getInstance().getAdLogger().d(e);
    }

    public static void logEvent(final String prefix, ADEvent event, String suffix) {
        GDTLogger.e(new StringBuilder(prefix).append(event).append(suffix).toString());
    }

    public static void logError(final String message, Exception exception, String tag) {
        // The exception appears through its toString() (class name and message). No stack trace is
        // logged.
        Log.e(tag, message + exception);
    }

    public static void logThrowable(final String message, Throwable e, String tag) {
        Log.e(tag, message + e);
    }

    public static void logBoolean(final String message, boolean value, String tag) {
        // Here the tag comes last in the argument list but goes first to TbsLog.i.
        TbsLog.i(tag, message + value);
    }

    public static void appendFour(final StringBuilder sb, int i, String str, int i2, String str2) {
        // Returns nothing, so the caller reads the result from sb.
        sb.append(i);
        sb.append(str);
        sb.append(i2);
        sb.append(str2);
    }

    public static void appendThree(final StringBuilder sb, String s1, String s2, String s3) {
        sb.append(s1);
        sb.append(s2);
        sb.append(s3);
    }

    public static void appendFourStr(final StringBuilder sb, String label, String exceptionLabel, String url, String str2) {
        sb.append(label);
        sb.append(exceptionLabel);
        sb.append(url);
        sb.append(str2);
    }

    public static void logMessage(Throwable throwable, final StringBuilder sb, String tag) {
        // A throwable with no message appends "null".
        sb.append(throwable.getMessage());
        g.a(tag, sb.toString());
    }

    public static String concatTwo(String str, String str2) {
        return str + str2;
    }

    public static void logInt(final String str, int i, String tag) {
        g.a(tag, str + i);
    }

    public static void logPair(final String first, String second, String tag) {
        g.a(tag, first + second);
    }

    public static void debugThrowable(final String str, Throwable e, String tag) {
        g.d(tag, str + e);
    }

    public static String concatIntTriple(final String local, int i, String str) {
        return local + i + str;
    }

    public static void debugPair(String local, final String first, String second) {
        // Unlike the other helpers, the tag here is the third argument, second.
        g.d(second, local + first);
    }

    public static String concatThree(String local, String split, String str) {
        return local + split + str;
    }
}
