/*
 * Plain static fields written by different parts of the app and read across it, with no
 * synchronization. Until their writers run, each one holds only the default shown here: empty
 * strings, an empty map, false or 0.
 */
package app.ui;

import com.meituan.robust.ChangeQuickRedirect;

import java.util.HashMap;
import java.util.Map;

/**
 * The runtime config of this process: where the game page and its resources come from, the local
 * folders, and the versions of the app, its hot patch and the updates the server offers.
 * MainActivity fills the folders and the debug page, WebHost the page origin and resource index,
 * PatchUpdater the update values.
 */
public class UiConfig {
    public static ChangeQuickRedirect changeQuickRedirect;

    /** Debug page and WebView debugging. */
    public static boolean debuggable;
    /** Review build: the page URL is read from its own config key. */
    public static boolean reviewMode;
    /** The full URL of the game's index page (debug), e.g. https://host/a/b/index.html. */
    public static String baseUrl = "";
    /** The index page's folder, e.g. /a/b/. */
    public static String basePath = "";
    /** Scheme and host of the index page, e.g. https://host. */
    public static String origin = "";
    /** Resource path relative to origin + basePath -> MD5 file name, from files.bin. */
    public static Map<String, String> resourceIndex = new HashMap<>();
    /** Requests whose URL ends with one of these are served by WebHost's client. */
    public static String[] resourceSuffixes = {".html", ".js", ".css", ".json", ".png", ".jpg", ".mp3"};

    /**
     * These are local folder paths. They stay empty strings until MainActivity fills them, so a
     * path built from them before that points nowhere useful.
     */
    public static String resCacheDir = "";
    public static boolean cacheDirCreated;
    public static String robustDir = "";
    public static String apkDownloadDir = "";

    /**
     * Stays 0 until it is set.
     */
    public static int versionCode;
    /** The hot patch version now in use. */
    public static String patchVersion = "";
    /** The patch version just applied at this start, if any. */
    public static String loadedPatchVersion = "";
    /** Whether the last update check offered an update (1). */
    public static int patchFlag;
    public static int isForce;
    /** Patch offered by the server: URL, MD5 and the version it brings. */
    public static String patchUrl = "";
    public static String subVerChecksum = "";
    public static String subVerTo = "";
    /** New APK offered by the server: URL, MD5 and version. */
    public static String mainVerUrl = "";
    public static String mainVerChecksum = "";
    public static String mainVerTo = "";

    /** Set when the server switches function 1 off. */
    public static boolean funcOneDisabled;
}
