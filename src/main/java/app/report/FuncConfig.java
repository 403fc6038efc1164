/*
 * Holds switches from the server's function list. parseFuncList turns func_id 1 into
 * UiConfig.funcOneDisabled and caches entries whose id is above 10000, and isFuncOpen and
 * getFuncParams read that cache. The map is static and shared by every caller.
 */
package app.report;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.UiConfig;

public class FuncConfig {

    public static ChangeQuickRedirect changeQuickRedirect;

    public static HashMap<Integer, JSONObject> funcCache = new HashMap<>();

    /**
     * A malformed entry, such as one without func_id, is skipped by its own catch and the loop
     * goes on; a repeated id replaces the earlier entry.
     */
    public static void parseFuncList(JSONArray funcList) {
        if (!PatchProxy.proxy(new Object[]{funcList}, null, changeQuickRedirect, true, 747, new Class[]{JSONArray.class}, Void.TYPE).isSupported) {
            for (int i = 0; i < funcList.length(); i++) {
                try {
                    JSONObject json = funcList.getJSONObject(i);
                    int funcId = json.getInt("func_id");
                    if (funcId == 1 && json.has("is_open")) {
                        // is_open 0 sets the flag to true and any other number sets it to false;
                        // without is_open the flag keeps its previous value.
                        UiConfig.funcOneDisabled = json.getInt("is_open") == 0;
                    }
                    if (funcId > 10000) {
                        funcCache.put(funcId, json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only is_open exactly 1 counts as open; an uncached id, or an is_open that is missing or not
     * numeric, gives false.
     */
    public static boolean isFuncOpen(int funcId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(funcId)}, null, changeQuickRedirect, true, 748, new Class[]{Integer.TYPE}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        try {
            JSONObject func = funcCache.get(funcId);
            if (func == null) {
                return false;
            }
            return func.getInt("is_open") == 1;
        } catch (JSONException e) {
            return false;
        }
    }

    public static String getFuncParams(int funcId) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(funcId)}, null, changeQuickRedirect, true, 749, new Class[]{Integer.TYPE}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        try {
            // A cached entry without func_params gives the empty string.
            return funcCache.get(funcId).getString("func_params");
        } catch (JSONException e) {
            return "";
        }
    }
}
