/*
 * Holds the build's fixed ad, share, permission and account settings together with the login
 * values filled in at run time. Everything is static and shared app-wide, so any class can read it
 * or overwrite it.
 */
package app.config;

import org.json.JSONObject;

/**
 * The game's settings, compiled in, and the login values the server sends at run time.
 */
public class GameConfig {
    /** The game id on the server (MainActivity sets "273"); sent as game_id. */
    public static String gameId = "";
    /** The logged-in user's id; sent as user_id. */
    public static String userId = "";
    /** The login info the page asks for with loginInfoObj; null while not logged in. */
    public static JSONObject loginInfo;
    /** Server time (ms) of the last login: the day the ad lock rules compare with. */
    public static long loginTime;
    /** When the user first registered (ms). */
    public static long registerTime;

    /** WeChat login: non-empty once logged in with WeChat. */
    public static String wxInfo = "";
    /** The WeChat openid. */
    public static String openId = "";
    /** The user's nickname. */
    public static String nickname = "";
    /** The user's avatar URL. */
    public static String avatarUrl = "";

    /** Which login the page asked for: -1 none, 0 WeChat, 1 phone. */
    public static int loginType = -1;
    /** The page's "reload" flag of its last login request. */
    public static boolean reloadOnLogin;
    /** Set when the channel is the test channel 9999. */
    public static boolean testChannel;
    /** Set when the channel is one of adChannels. */
    public static boolean adChannel;
    /** Channels (product ids) that carry ads. */
    public static int[] adChannels = {};
    /** Ad platforms this build can play: 1 Pangle, 2 GDT, 5 Mintegral, 10 HyAdX. */
    public static int[] adPlatforms = {1, 2, 5, 10};

    public static boolean reviewMode;
    /** Ask for the privacy consent before the start goes on. */
    public static boolean askConsentFirst;

    /** Width of the design the dialogs are laid out in; screen width / designWidth is the scale. */
    public static float designWidth = 750f;

    /**
     * The analytics SDK's app key.
     */
    public static String analyticsKey = "YOUR_UMENG_APPKEY";
    /** The AppLog app id. */
    public static String appLogAppId = "YOUR_APPLOG_APPID";
    /**
     * The WeChat app id used for login and sharing.
     */
    public static String wxAppId = "YOUR_WX_APPID";
    /**
     * App ids of ad platforms 1 and 2; GdtExpressAd passes platform2AppId to its banner view.
     */
    public static String platform1AppId = "YOUR_PANGLE_APPID";
    public static String platform2AppId = "YOUR_GDT_APPID";

    /**
     * The text used when sharing.
     */
    public static String shareText = "分享给好友";
    /** Folder under the external cache for share images. */
    public static String shareDir = "share";
    /**
     * The pages for the user agreement and the privacy policy.
     */
    public static String userAgreementUrl = "https://cdn.game.example/mobilegame/273/h5/agreement.html";
    public static String privacyPolicyUrl = "https://cdn.game.example/mobilegame/273/h5/privacy.html";
    /** Permissions asked for at start, comma separated, without "android.permission.". */
    public static String requiredPermissions = "READ_PHONE_STATE";

    /** The calendar account the reminders go into. */
    public static String userName = "H5 Game";
    public static String userEmail = "h5game@dortetix.com";
    public static String packageName = "com.dortetix.h5game";
    public static String gameName = "H5 Game";

    /**
     * Returns "" until gameId is set.
     */
    public static String getGameId() {
        return gameId;
    }
}
