// Stand-in for the game's server: the function switches game/funcList sends (see GameServer). They
// carry a plain ad set-up for platforms 1 (Pangle), 2 (GDT), 5 (Mintegral) and 10 (HyAdX) and the
// web ad (11): the platform lists 10102-10107, weights 10108, blocked packages 10109, rules 102xx,
// locks 103xx and each platform's codes 104xx.
package standin;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuncList {
    /** Extra or replaced switches tests put in: func id -> params ("" closes it). */
    public static final Map<Integer, String> overrides = new ConcurrentHashMap<>();

    static JSONObject func(int id, String params) throws JSONException {
        return new JSONObject().put("func_id", id).put("is_open", params.isEmpty() ? 0 : 1).put("func_params", params);
    }

    static String codes(String prefix) throws JSONException {
        return new JSONObject().put("video_ids", prefix + "_video_1," + prefix + "_video_2")
                .put("params", new JSONObject().put("video", prefix + "_placement_1|" + prefix + "_placement_2"))
                .put("banner", prefix + "_banner").put("splash", prefix + "_splash")
                .put("flow_1", prefix + "_flow_1").put("flow_2", prefix + "_flow_2").put("flow_bottom", prefix + "_flow_bottom")
                .put("interaction", prefix + "_interaction").put("fullscreen", prefix + "_fullscreen").toString();
    }

    public static String json() {
        try {
            Map<Integer, String> funcs = new TreeMap<>();
            funcs.put(1, "1");
            funcs.put(10102, "2,1,10,5");
            funcs.put(10103, "1,2");
            funcs.put(10104, "2,1");
            funcs.put(10105, "1");
            funcs.put(10106, "1");
            funcs.put(10107, "2");
            funcs.put(10108, "[]");
            funcs.put(10109, "[]");
            String[] prefixes = {"", "tt", "gdt", "", "", "mtg", "", "", "", "", "hy"};
            for (int platform : new int[]{1, 2, 5, 10}) {
                funcs.put(10200 + platform, "1,1,0,0");
                funcs.put(10400 + platform, codes(prefixes[platform]));
            }
            funcs.put(10411, new JSONObject().put("h5_url", "https://cdn.game.example/ad/target.html,https://cdn.game.example/ad/fallback.html").toString());
            funcs.putAll(overrides);
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, String> e : funcs.entrySet()) {
                list.put(func(e.getKey(), e.getValue()));
            }
            return list.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
