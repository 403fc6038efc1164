/*
 * Each ad platform's settings JSON is read from the func list once and then cached in a shared map
 * keyed by platform number. The start-up, the splash, the full-screen and interstitial managers
 * and the express ads all read their code ids and options from it. Call get only after the func
 * list has arrived, because a cached empty object is never re-read.
 */
package ad.control;

import ad.express.ExpressAd;

import app.report.FuncConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each ad platform's codes and settings, sent by the server in the func list: function
 * CONFIG_FUNC_BASE + platform holds a JSON object such as
 * {"video_ids":"a,b", "params":{"video":"p1|p2"}, "banner":"...", "splash":"...", "flow_1":"...",
 * "flow_2":"...", "flow_bottom":"...", "h5_url":"target,fallback"}.
 */
public class AdChannelConfig {
    /**
     * A platform's config func id is this base plus the platform, so platform 1 reads func 10401
     * and platform 11 reads func 10411.
     */
    public static final int CONFIG_FUNC_BASE = 10400;

    /**
     * The map is filled lazily by get and cleared by StartupTask, so the next get re-reads each
     * platform from the current func list.
     */
    public static Map<Integer, JSONObject> configs = new HashMap<>();

    /** The platform's config from the func list, or an empty one. */
    public static JSONObject get(int platform) {
        JSONObject config = configs.get(platform);
        if (config == null) {
            config = new JSONObject();
            // A closed func or unparsable JSON still caches an empty object, so later lookups
            // return "" defaults instead of retrying.
            if (FuncConfig.isFuncOpen(CONFIG_FUNC_BASE + platform)) {
                try {
                    config = new JSONObject(FuncConfig.getFuncParams(CONFIG_FUNC_BASE + platform));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            configs.put(platform, config);
        }
        return config;
    }

    /** The rewarded-video code ids of a platform, comma separated; "" when it has none. */
    public static String getVideoGroup(int platform) {
        return get(platform).optString("video_ids", "");
    }

    /** One of the platform's own settings; "" when it has none. */
    public static String getAdParam(int platform, String key) {
        JSONObject params = get(platform).optJSONObject("params");
        return params == null ? "" : params.optString(key, "");
    }

    /**
     * The ad gets its platform's whole config object and picks its own keys from it.
     */
    public static void parseExpressAdConfig(ExpressAd ad) {
        ad.parseJson(get(ad.channel));
    }
}
