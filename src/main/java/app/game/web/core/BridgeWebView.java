/*
 * Receives batches of page calls and dispatches each one by handler name, either to a registered
 * JsCallHandler or to the default BridgeHandler. Each call is paired with a BridgeMessage bound to
 * this view. Answers come back through sendResponse as a javascript: URL. handleMessages runs on
 * whatever thread delivers the batch. sendResponse may be called from any thread and moves the
 * page call onto the main looper.
 */
package app.game.web.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The X5 web view with the JS bridge: the page's calls (see BridgeWebViewClient) go to the handler
 * registered under their name, and answers go back to the page's WebJSBridge._handleMessageFromNative
 * as {"responseId", "responseData", "finished"}.
 */
public class BridgeWebView extends WebView {
    /**
     * Maps each handler name to its handler. Registering a name a second time replaces the earlier
     * handler.
     */
    private final Map<String, JsCallHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler;

    public BridgeWebView(Context context) {
        super(context);
    }

    public void registerHandler(String name, JsCallHandler handler) {
        handlers.put(name, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    /** Names of the registered handlers. */
    public Map<String, JsCallHandler> getHandlers() {
        // Returns the live map itself, so changes made through it change dispatch.
        return handlers;
    }

    /** Runs each call of a JSON array of {"handlerName", "data", "callbackId"}. */
    public void handleMessages(String json) {
        try {
            JSONArray calls = new JSONArray(json);
            for (int i = 0; i < calls.length(); i++) {
                JSONObject call = calls.getJSONObject(i);
                BridgeMessage message = new BridgeMessage(this, call.optString("callbackId"));
                String data = call.optString("data");
                JsCallHandler handler = handlers.get(call.optString("handlerName"));
                // A name found in the map wins. Unknown names go to the default handler, or are
                // dropped when none is set.
                if (handler != null) {
                    handler.handle(data, message);
                } else if (defaultHandler != null) {
                    defaultHandler.handleMessage(data, message);
                }
            }
        } catch (JSONException e) {
            // A malformed batch stops at the bad element. Calls before it have already run and
            // later ones never run; if the array itself cannot be parsed, none run.
            Log.e("BridgeWebView", "bad bridge message: " + json, e);
        }
    }

    /** Answers the page's callback; the web view is only touched on the main thread. */
    public void sendResponse(String callbackId, String data, boolean finished) {
        try {
            // The response object is serialized and then quoted as one JS string, so the page
            // receives a string it must parse. Data is nested inside it as a string too.
            JSONObject response = new JSONObject();
            response.put("responseId", callbackId);
            response.put("responseData", data);
            response.put("finished", finished);
            // Quoted as a JS string; '%' is escaped so that loadUrl cannot URL-decode it.
            final String script = "javascript:WebJSBridge._handleMessageFromNative("
                    + JSONObject.quote(response.toString()).replace("%", "\\u0025") + ");";
            // On the main thread the script loads at once. From other threads it is posted, so
            // those answers arrive later, in the order they were posted.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                loadUrl(script);
            } else {
                mainHandler.post(() -> loadUrl(script));
            }
        } catch (JSONException e) {
            Log.e("BridgeWebView", "cannot answer " + callbackId, e);
        }
    }
}
