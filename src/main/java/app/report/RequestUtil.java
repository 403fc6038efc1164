/*
 * Builds signed form bodies as a list of "key=value" strings. Callers add parameters with
 * addParam, then call addTimestamp, then signParams, and last buildQuery. The order matters
 * because signParams signs only what is in the list at that moment and buildQuery encodes only
 * what is there. The list is changed in place and also returned.
 */
package app.report;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import app.share.AppConfig;

public class RequestUtil {

    public static ChangeQuickRedirect changeQuickRedirect;

    public static ArrayList<String> addTimestamp(ArrayList<String> params) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{params}, null, changeQuickRedirect, true, 751, new Class[]{ArrayList.class}, ArrayList.class);
        if (result.isSupported) {
            return (ArrayList) result.result;
        }
        // Whole seconds since the epoch, truncated; e.g. 1234567 ms gives time=1234.
        addParam("time", "" + (int) (System.currentTimeMillis() * 0.001d), params);
        return params;
    }

    public static ArrayList<String> addParam(String key, String value, ArrayList<String> params) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key, value, params}, null, changeQuickRedirect, true, 752, new Class[]{String.class, String.class, ArrayList.class}, ArrayList.class);
        if (result.isSupported) {
            return (ArrayList) result.result;
        }
        // Nothing is encoded here; the raw value goes into the signature and is encoded later by
        // buildQuery.
        params.add(key + "=" + value);
        return params;
    }

    public static ArrayList<String> signParams(ArrayList<String> params) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{params}, null, changeQuickRedirect, true, 753, new Class[]{ArrayList.class}, ArrayList.class);
        if (result.isSupported) {
            return (ArrayList) result.result;
        }
        // Sorting compares whole "key=value" strings, so the signature does not depend on the
        // order parameters were added; e.g. time=5 and game_id=273 join as "game_id=273&time=5"
        // before the fixed suffix is added and the MD5 is taken.
        Collections.sort(params);
        String basestr = "";
        int length = params.size();
        for (int i = 0; i < length; i++) {
            basestr = basestr + params.get(i);
            if (i < length - 1) {
                basestr = basestr + "&";
            }
        }
        basestr = basestr + "|YOUR_SIGN_KEY";
        AppConfig.getInstance();
        // The sign entry is appended after sorting, so it comes last and is not part of its own
        // input.
        RequestUtil.addParam("sign", AppConfig.md5(basestr, false), params);
        return params;
    }

    public static void sortParams(ArrayList<String> params) {
        Collections.sort(params);
    }

    public static String buildQuery(ArrayList<String> params) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{params}, null, changeQuickRedirect, true, 754, new Class[]{ArrayList.class}, String.class);
        if (result.isSupported) {
            return (String) result.result;
        }
        int length = params.size();
        String query = "";
        for (int i = 0; i < length; i++) {
            String str = params.get(i);
            // Splits at the first '=', so a value may itself contain '='; only the value is
            // URL-encoded, e.g. "log_detail=a b" becomes "log_detail=a+b".
            int index = str.indexOf("=");
            String[] split = new String[]{str.substring(0, index), str.substring(index + 1)};
            try {
                query = new StringBuilder().append(query).append(split[0]).append("=").append(URLEncoder.encode(split[1], "UTF-8")).toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (i < length - 1) {
                query = query + "&";
            }
        }
        return query;
    }
}
