package app.game.web.core;

/** A native handler the page calls by name. */
public interface JsCallHandler {
    /**
     * @param data     the data string the page sent with the call
     * @param function the answer channel back to that call's callback
     */
    void handle(String data, BridgeMessage function);
}
