/*
 * Holds process-wide settings: a lazily created singleton that stores the application context,
 * wraps a private SharedPreferences file with typed get and put helpers, and derives the
 * distribution channel, product ID and sub-channel from the installed APK. Every method except
 * getDateString first passes its arguments and a numeric index to PatchProxy.proxy, and when the
 * result reports isSupported, that result replaces the method's own body. init must succeed before
 * any prefs accessor runs, because prefs stays null until then. getChannel fills channel once, and
 * getProductId and getSubChannel call it when needed and split its value at the underscore.
 */
package app.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.blast.rival.util.RivalDownloadAndInstaller;
import com.dortetix.DortetixApplication;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import app.config.GameConfig;
import app.tracker.ToastLogger;
import app.util.apk.SignatureBlockException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class AppConfig {

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    public static volatile AppConfig instance = null;

    public static AppConfig getInstance() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 903, new Class[0], AppConfig.class);
        if (result.isSupported) {
            return (AppConfig) result.result;
        } else if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Handed to each PatchProxy.proxy call along with the method's index; the normal body runs
     * only when the returned result is not supported.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    public volatile Context context;
    public static volatile boolean initialized = false;
    /**
     * Static and shared with setProductId; a null or empty value makes getProductId derive it from
     * the channel again.
     */
    public static String productId;
    /**
     * Cached by getChannel on its first call; getProductId and getSubChannel split it at the
     * underscore.
     */
    public String channel;
    public String subChannel;
    public SharedPreferences prefs;

    /**
     * Only the first successful call has any effect, because initialized is static. A null context
     * only logs, so a later call can still succeed. A context that is not a DortetixApplication is
     * stored, but initialized stays false and prefs stay null.
     */
    public synchronized void init(Context newContext) {
        if (PatchProxy.proxy(new Object[]{newContext}, this, changeQuickRedirect, false, 904, new Class[]{Context.class}, Void.TYPE).isSupported) {
            return;
        }
        if (!initialized) {
            if (newContext == null) {
                ToastLogger.logWarning("context is null");
            } else {
                this.context = newContext;
                if (!(newContext instanceof DortetixApplication)) {
                    ToastLogger.logWarning("need init in main progress, init failed");
                    return;
                }
                // Mode 0 is Context.MODE_PRIVATE. initialized becomes true only after prefs exist,
                // so a true flag means the accessors can read prefs.
                this.prefs = this.context.getSharedPreferences("applogstates", 0);
                initialized = true;
            }
        }
    }

    public String getChannel() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 909, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        if (this.channel == null) {
            Context appContext = getInstance().context;
            // cachedChannel is static on RivalDownloadAndInstaller, so the APK is parsed only
            // while it is null; a read that finds nothing stores null, and a later caller with
            // channel unset parses again.
            if (RivalDownloadAndInstaller.cachedChannel == null) {
                // The channel is read from the APK signing block first, then from the zip comment.
                File apkFile = new File(RivalDownloadAndInstaller.getApkPath(appContext));
                System.out.println("try to read channel info from apk : " + apkFile.getAbsolutePath());
                String commentChannel = null;
                String apkChannel;
                if (apkFile.exists() && apkFile.isFile()) {
                    byte[] channelBytes;
                    if (apkFile.exists() && apkFile.isFile()) {
                        ByteBuffer channelBuffer;
                        if (apkFile.exists() && apkFile.isFile()) {
                            Map<Integer, ByteBuffer> idValues;
                            if (apkFile.exists() && apkFile.isFile()) {
                                try {
                                    // A missing signing block (SignatureBlockException) or an I/O
                                    // failure leaves idValues null, so the code falls through to
                                    // the zip comment below.
                                    idValues = RivalDownloadAndInstaller.readIdValues(RivalDownloadAndInstaller.findSigningBlock(apkFile));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    idValues = null;
                                } catch (SignatureBlockException e) {
                                    System.out.println("APK : " + apkFile.getAbsolutePath() + " not have apk signature block");
                                    idValues = null;
                                }
                            } else {
                                idValues = null;
                            }
                            System.out.println("getByteBufferValueById , destApk " + apkFile.getAbsolutePath() + " IdValueMap = " + idValues);
                            if (idValues != null) {
                                // id of the channel entry in the signing block
                                channelBuffer = idValues.get(-2012129793);
                            } else {
                                channelBuffer = null;
                            }
                        } else {
                            channelBuffer = null;
                        }
                        System.out.println("getByteValueById , id = -2012129793 , value = " + channelBuffer);
                        if (channelBuffer != null) {
                            // Only the bytes from position to limit are copied, each shifted by
                            // arrayOffset because the buffer can be a view into a larger array;
                            // e.g. arrayOffset 8, position 0, limit 5 copies backing[8..13).
                            byte[] backing = channelBuffer.array();
                            int start = channelBuffer.position() + channelBuffer.arrayOffset();
                            channelBytes = Arrays.copyOfRange(backing, start, channelBuffer.limit() + channelBuffer.arrayOffset());
                        } else {
                            channelBytes = null;
                        }
                    } else {
                        channelBytes = null;
                    }
                    try {
                        // An empty value counts as missing, so the zip comment is tried next.
                        if (channelBytes != null && channelBytes.length > 0) {
                            apkChannel = new String(channelBytes, "UTF-8");
                        } else {
                            apkChannel = null;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        apkChannel = null;
                    }
                } else {
                    apkChannel = null;
                }
                Log.i("ChannelReaderUtil", "getChannelByV2 , channel = " + apkChannel);
                if (apkChannel == null) {
                    File commentApkFile = new File(RivalDownloadAndInstaller.getApkPath(appContext));
                    try {
                        // Any exception from the comment read is swallowed and leaves the channel
                        // null.
                        commentChannel = RivalDownloadAndInstaller.readCommentChannel(commentApkFile);
                    } catch (Exception e) {
                        System.out.println("APK : " + commentApkFile.getAbsolutePath() + " not have channel info from Zip Comment");
                    }
                    apkChannel = commentChannel;
                    Log.i("ChannelReaderUtil", "getChannelByV1 , channel = " + apkChannel);
                }
                RivalDownloadAndInstaller.cachedChannel = apkChannel;
            }
            // channel format: <productId>_<subChannel>
            String cached = RivalDownloadAndInstaller.cachedChannel;
            // When neither source yields a channel, this fallback makes both getProductId and
            // getSubChannel resolve to "0".
            this.channel = cached == null || cached.isEmpty() ? "0_0" : cached;
        }
        return this.channel;
    }

    public boolean hasCurrentNetwork() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 908, new Class[0], Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        // getInt returns 0 for a missing key, so this is true unless "curnetwork" was stored as a
        // negative value.
        return getInt("curnetwork") > -1;
    }

    public String getSubChannel() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 911, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // A stored value, such as one from setSubChannel, is returned as is unless it is "0",
        // which is read from the channel again.
        if (!TextUtils.isEmpty(this.subChannel) && !this.subChannel.equals("0")) {
            return this.subChannel;
        }
        if (this.channel == null) {
            getChannel();
        }
        try {
            // For channel "12_34" this stores "34"; a channel without an underscore throws
            // ArrayIndexOutOfBoundsException, which is ignored, leaving subChannel at its earlier
            // value (null, empty or "0").
            this.subChannel = this.channel.split("_")[1];
        } catch (Exception e) {
        }
        return this.subChannel;
    }

    public String getString(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 920, new Class[]{String.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        // prefs is null until init succeeds. Missing keys give "" here and false, 0 and 0 in the
        // boolean, long and int getters below.
        return this.prefs.getString(key, "");
    }

    public boolean getBoolean(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 919, new Class[]{String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return ((Boolean) result.result).booleanValue();
        }
        return this.prefs.getBoolean(key, false);
    }

    public long getLong(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 923, new Class[]{String.class}, Long.TYPE);
        if (result.isSupported) {
            return ((Long) result.result).longValue();
        }
        return this.prefs.getLong(key, 0);
    }

    public int getInt(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, this, changeQuickRedirect, false, 921, new Class[]{String.class}, Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        }
        return this.prefs.getInt(key, 0);
    }

    public String getProductId() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 910, new Class[0], String.class);
        if (result.isSupported) {
            return (String) result.result;
        } else if (!TextUtils.isEmpty(productId)) {
            return productId;
        } else {
            if (this.channel == null) {
                getChannel();
            }
            try {
                // For channel "12_34" this caches "12" in the static field; with the "0_0"
                // fallback it becomes "0", which is non-empty, so later calls return it without
                // splitting again.
                productId = this.channel.split("_")[0];
            } catch (Exception e) {
            }
            return productId;
        }
    }

    public void setProductId(String id) {
        if (PatchProxy.proxy(new Object[]{id}, this, changeQuickRedirect, false, 912, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Calls are ignored when GameConfig.testChannel or adChannel is set, so productId then
        // comes only from the channel.
        if (!GameConfig.testChannel && !GameConfig.adChannel) {
            productId = id;
        }
    }

    public void putBoolean(String key, boolean value) {
        if (PatchProxy.proxy(new Object[]{key, new Byte(value ? (byte) 1 : 0)}, this, changeQuickRedirect, false, 914, new Class[]{String.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value. The same holds for the other put methods.
        SharedPreferences.Editor e = this.prefs.edit();
        e.putBoolean(key, value);
        e.apply();
    }

    public void putString(String key, String value) {
        if (PatchProxy.proxy(new Object[]{key, value}, this, changeQuickRedirect, false, 915, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        SharedPreferences.Editor e = this.prefs.edit();
        e.putString(key, value);
        e.apply();
    }

    public void putInt(String key, int value) {
        if (PatchProxy.proxy(new Object[]{key, new Integer(value)}, this, changeQuickRedirect, false, 916, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        SharedPreferences.Editor e = this.prefs.edit();
        e.putInt(key, value);
        e.apply();
    }

    public void putLong(String key, long value) {
        if (PatchProxy.proxy(new Object[]{key, new Long(value)}, this, changeQuickRedirect, false, 918, new Class[]{String.class, Long.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        SharedPreferences.Editor e = this.prefs.edit();
        e.putLong(key, value);
        e.apply();
    }

    public void setSubChannel(String newSubChannel) {
        if (PatchProxy.proxy(new Object[]{newSubChannel}, this, changeQuickRedirect, false, 913, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Same guard as setProductId. A value of "0" set here is still replaced by getSubChannel
        // with the channel's part.
        if (!GameConfig.testChannel && !GameConfig.adChannel) {
            this.subChannel = newSubChannel;
        }
    }

    public static String toHex(byte[] buf, boolean isUpper) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{buf, new Byte(isUpper ? (byte) 1 : 0)}, null, changeQuickRedirect, true, 925, new Class[]{byte[].class, Boolean.TYPE}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            int b = buf[i];
            // Adding 256 maps the signed byte to 0..255, e.g. -1 becomes 255 and prints "ff";
            // values below 16 get a leading zero, so 10 prints "0a" and every byte yields exactly
            // two digits.
            if (b < 0) {
                b += 256;
            }
            if (b < 16) {
                result.append("0");
            }
            result.append(Integer.toHexString(b));
        }
        String result_str = result.toString();
        if (isUpper) {
            return result_str.toUpperCase();
        }
        return result_str.toLowerCase();
    }

    public static String md5(String sourceStr, boolean isUpper) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{sourceStr, new Byte(isUpper ? (byte) 1 : 0)}, null, changeQuickRedirect, true, 924, new Class[]{String.class, Boolean.TYPE}, String.class);
        if (proxyResult.isSupported) {
            return (String) proxyResult.result;
        }
        String result = "";
        try {
            // getBytes uses the platform default charset. Any exception, including one from a null
            // sourceStr, returns the empty result.
            return toHex(MessageDigest.getInstance("MD5").digest(sourceStr.getBytes()), isUpper);
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    public int dp2px(float dpValue) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Float(dpValue)}, this, changeQuickRedirect, false, 931, new Class[]{Float.TYPE}, Integer.TYPE);
        if (result.isSupported) {
            return ((Integer) result.result).intValue();
        }
        // Adding 0.5 before the int cast rounds positive results to nearest: density 2.0 and
        // 10.3dp give 21.1, so 21 px. Needs context to have been set by init.
        return (int) ((this.context.getResources().getDisplayMetrics().density * dpValue) + 0.5f);
    }

    /** The time millis in the given SimpleDateFormat pattern, e.g. "yyyyMMdd". */
    public static String getDateString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
