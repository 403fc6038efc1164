/*
 * Fallback for page calls whose handler name matches no registered handler.
 */
package app.game.web.core;

/** Takes the page's calls that name no registered handler. */
public abstract class BridgeHandler {
    public abstract void handleMessage(String data, BridgeMessage msg);
}
