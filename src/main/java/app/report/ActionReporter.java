/*
 * Sends user actions to log/collectorAct as signed form bodies, each on a new background thread,
 * without waiting for or reading the reply. Both methods build the same list: the fixed game_id,
 * the user id from GameConfig, the action type and value, then a timestamp and signature from
 * RequestUtil in that order. The two enums print as their numeric codes, and those codes are what
 * the requests carry.
 */
package app.report;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.ArrayList;

import app.config.GameConfig;

public class ActionReporter {

    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * act_type is the entry's code and act_value joins the game id with the action code; e.g.
     * HyVideo with DownComplete for game "g1" sends act_type=2001 and act_value=g1,3.
     */
    public static void reportGameAction(EntryPoint entry, ActionType type, String gameId) {
        if (PatchProxy.proxy(new Object[]{entry, type, gameId}, null, changeQuickRedirect, true, 731, new Class[]{EntryPoint.class, ActionType.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        ArrayList<String> params = new ArrayList<>();
        RequestUtil.addParam("game_id", "273", params);
        RequestUtil.addParam("user_id", GameConfig.userId, params);
        RequestUtil.addParam("act_type", String.valueOf(entry), params);
        RequestUtil.addParam("act_value", gameId + "," + type, params);
        RequestUtil.addTimestamp(params);
        RequestUtil.signParams(params);
        new Thread(new HttpPostTask("log/collectorAct", RequestUtil.buildQuery(params))).start();
    }


    /**
     * Free-form variant; String.valueOf turns a null argument into the text "null" instead of
     * failing.
     */
    public static void reportAction(String actType, String actValue) {
        if (PatchProxy.proxy(new Object[]{actType, actValue}, null, changeQuickRedirect, true, 732, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        ArrayList<String> params = new ArrayList<>();
        RequestUtil.addParam("game_id", "273", params);
        RequestUtil.addParam("user_id", GameConfig.userId, params);
        RequestUtil.addParam("act_type", String.valueOf(actType), params);
        RequestUtil.addParam("act_value", String.valueOf(actValue), params);
        RequestUtil.addTimestamp(params);
        RequestUtil.signParams(params);
        new Thread(new HttpPostTask("log/collectorAct", RequestUtil.buildQuery(params))).start();
    }

    public enum ActionType {
        Click(1),
        DownStart(2),
        DownComplete(3),
        InstallStart(4),
        InstallComplete(5),
        Open(6);

        public static ChangeQuickRedirect changeQuickRedirect;
        public int code;

        ActionType(int code) {
            this.code = code;
        }

        /**
         * Returns the numeric code, so concatenation and String.valueOf give e.g. "4" for
         * InstallStart rather than the constant's name.
         */
        public String toString() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 738, new Class[0], String.class);
            if (result.isSupported) {
                return (String) result.result;
            }
            return String.valueOf(this.code);
        }
    }

    public enum EntryPoint {
        MoreGame(2000),
        HyVideo(2001),
        HYExpress(2002),
        AppAct(100),
        SplashAct(5000);

        public static ChangeQuickRedirect changeQuickRedirect;
        public int code;

        EntryPoint(int code) {
            this.code = code;
        }

        public String toString() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 735, new Class[0], String.class);
            if (result.isSupported) {
                return (String) result.result;
            }
            return String.valueOf(this.code);
        }
    }
}
