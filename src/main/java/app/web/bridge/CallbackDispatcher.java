/*
 * Routes results to bridge callbacks that are kept in a static map by ID. The register method
 * stores a callback, and dispatch wraps a code and message as JSON before delivering it. A
 * finished result or a cancel removes the entry, so later calls with that ID do nothing.
 */
package app.web.bridge;

import app.game.web.core.BridgeMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackDispatcher {
    public static Map<String, BridgeMessage> callbacks = new HashMap<>();

    public static void register(String callbackID, BridgeMessage m) {
        callbacks.put(callbackID, m);
    }

    public static void dispatch(String callbackID, int code, Object message, boolean finished) {
        // An unknown or already-removed ID gives null, which dispatchTo silently ignores.
        dispatchTo(callbacks.get(callbackID), code, message, finished);
        // a finished callback will not be called again
        if (finished) {
            callbacks.remove(callbackID);
        }
    }

    public static void dispatchTo(BridgeMessage callback, int code, Object message, boolean finished) {
        if (callback != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("code", code);
                // The message is rendered with toString, so callers must pass a non-null value.
                json.put("msg", message.toString());
                callback.onResult(json.toString(), finished);
            } catch (JSONException e) {
                callback.onResult("{\"code\":0,\"msg\":\"解析出错\"}", finished);
            }
        }
    }

    public static void cancel(String callbackID) {
        BridgeMessage message = callbacks.get(callbackID);
        if (message != null) {
            // A cancel is reported as code -999 and marks the callback finished.
            message.onResult("{\"code\": -999}", true);
            callbacks.remove(callbackID);
        }
    }

}
