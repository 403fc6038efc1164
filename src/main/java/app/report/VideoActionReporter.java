package app.report;

import android.text.TextUtils;
import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.ArrayList;

import app.config.GameConfig;

public class VideoActionReporter {

    public static ChangeQuickRedirect changeQuickRedirect;

    public static void reportVideoAction(int position, String action, String gameId, String appPackage, int platform) {
        Object[] objArr = new Object[5];
        objArr[0] = Integer.valueOf(position);
        objArr[1] = action;
        objArr[2] = gameId;
        objArr[3] = appPackage;
        objArr[4] = Integer.valueOf(platform);
        ChangeQuickRedirect changeQuickRedirect2 = changeQuickRedirect;
        Class[] clsArr = new Class[5];
        clsArr[0] = Integer.TYPE;
        Class cls = String.class;
        clsArr[1] = cls;
        clsArr[2] = cls;
        clsArr[3] = cls;
        clsArr[4] = Integer.TYPE;
        if (PatchProxy.proxy(objArr, null, changeQuickRedirect2, true, 740, clsArr, Void.TYPE).isSupported) {
            return;
        }
        if (!gameId.equals("") && !gameId.equals("null")) {
            ArrayList<String> params = new ArrayList();
            RequestUtil.addParam("game_id", new StringBuilder().append(273).append("").toString(), params);
            String uid = GameConfig.deviceId;
            if (TextUtils.isEmpty(uid)) {
                Log.w("output", "uid error");
                ErrorReporter.reportError("============================================================\nvideoAction\nuid error\n============================================================");
                return;
            }
            RequestUtil.addParam("user_id", uid, params);
            RequestUtil.addParam("da_position", "" + position, params);
            RequestUtil.addParam("da_platform", "" + platform, params);
            RequestUtil.addParam("idea_id", gameId, params);
            RequestUtil.addParam("app_pkg", appPackage, params);
            RequestUtil.addParam("action_type", action, params);
            RequestUtil.addTimestamp(params);
            RequestUtil.signParams(params);
            String query = RequestUtil.buildQuery(params);
            new Thread(new HttpPostTask("log/cashVideoAction", query)).start();
            Log.w("output", "videoaction:report-" + gameId+","+appPackage+","+action);
        }
    }
}
