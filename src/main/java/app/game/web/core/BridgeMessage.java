/*
 * Ties one page call's callback id to the view, so a handler answers that call through
 * BridgeWebView.sendResponse.
 */
package app.game.web.core;

/**
 * One call of the page: answers go back to the callback it was made with. The callback stays open
 * on the page until an answer says it is finished.
 */
public class BridgeMessage {
    private final BridgeWebView webView;
    private final String callbackId;

    public BridgeMessage(BridgeWebView webView, String callbackId) {
        this.webView = webView;
        this.callbackId = callbackId;
    }

    /** Sends json to the call's callback; may be called from any thread. */
    public void onResult(String json, boolean finished) {
        // A call made without a callback id has nothing on the page to answer, so its results are
        // dropped instead of sent.
        if (callbackId != null && !callbackId.isEmpty()) {
            webView.sendResponse(callbackId, json, finished);
        }
    }
}
