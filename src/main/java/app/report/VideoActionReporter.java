/*
 * Reports rewarded-video ad events to three endpoints: actions with user and position to
 * log/cashVideoAction, weight-draw hits to log/cashVideoWeight, and ad material to
 * log/cashVideoData. Each one builds its key=value list starting with the fixed game_id, then adds
 * a timestamp, signs it, builds the query and posts it on a new thread without reading the reply.
 */
package app.report;

import android.text.TextUtils;
import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;

import app.config.GameConfig;

public class VideoActionReporter {

    public static ChangeQuickRedirect changeQuickRedirect;

    public static void reportVideoAction(int position, String action, String adId, String appPackage, int platform) {
        if (PatchProxy.proxy(new Object[]{position, action, adId, appPackage, platform}, null, changeQuickRedirect, true, 740, new Class[]{Integer.TYPE, String.class, String.class, String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Does nothing for an empty ad id or for the literal text "null", which is what a null
        // value turned into a string would give.
        if (!adId.equals("") && !adId.equals("null")) {
            ArrayList<String> params = new ArrayList<>();
            RequestUtil.addParam("game_id", "273", params);
            String uid = GameConfig.userId;
            // Without a user id nothing is sent; the event goes to log/errorReport instead.
            if (TextUtils.isEmpty(uid)) {
                Log.w("output", "uid error");
                ErrorReporter.reportError("============================================================\nvideoAction\nuid error\n============================================================");
                return;
            }
            RequestUtil.addParam("user_id", uid, params);
            RequestUtil.addParam("da_position", "" + position, params);
            RequestUtil.addParam("da_platform", "" + platform, params);
            RequestUtil.addParam("idea_id", adId, params);
            RequestUtil.addParam("app_pkg", appPackage, params);
            RequestUtil.addParam("action_type", action, params);
            RequestUtil.addTimestamp(params);
            RequestUtil.signParams(params);
            String query = RequestUtil.buildQuery(params);
            new Thread(new HttpPostTask("log/cashVideoAction", query)).start();
            // Logged as soon as the thread is started, not when the post succeeds.
            Log.w("output", "videoaction:report-" + adId+","+appPackage+","+action);
        }
    }

    /** Which items of a reward round passed the weight draw: "pkg:1,pkg:0" (log/cashVideoWeight). */
    public static void cashReport(int position, int platform, String hits) {
        // Unlike reportVideoAction, this neither checks the user id nor skips an empty one.
        ArrayList<String> params = new ArrayList<>();
        RequestUtil.addParam("game_id", "273", params);
        RequestUtil.addParam("user_id", GameConfig.userId, params);
        RequestUtil.addParam("da_position", "" + position, params);
        RequestUtil.addParam("da_platform", "" + platform, params);
        RequestUtil.addParam("hits", hits, params);
        post("log/cashVideoWeight", params);
    }

    /** The material of a loaded video ad, as read from the ad SDK (log/cashVideoData). */
    public static void reportVideoData(int platform, String adId, String appPackage, String appSize, String appName,
                                       String iconUrl, String downloadUrl, String videoUrl, String videoHash) {
        // No user_id is sent with ad material.
        ArrayList<String> params = new ArrayList<>();
        RequestUtil.addParam("game_id", "273", params);
        RequestUtil.addParam("da_platform", "" + platform, params);
        RequestUtil.addParam("idea_id", adId, params);
        RequestUtil.addParam("app_pkg", appPackage, params);
        RequestUtil.addParam("app_size", appSize, params);
        RequestUtil.addParam("app_name", appName, params);
        RequestUtil.addParam("icon_url", iconUrl, params);
        RequestUtil.addParam("download_url", downloadUrl, params);
        RequestUtil.addParam("video_url", videoUrl, params);
        RequestUtil.addParam("video_hash", videoHash, params);
        post("log/cashVideoData", params);
    }

    /**
     * Shared tail of the two reporters above; timestamp, sign, then build must come in that order
     * so the time is signed and the sign is in the body.
     */
    private static void post(String path, ArrayList<String> params) {
        RequestUtil.addTimestamp(params);
        RequestUtil.signParams(params);
        new Thread(new HttpPostTask(path, RequestUtil.buildQuery(params))).start();
    }
}
