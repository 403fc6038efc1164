package app.game.web.core;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The native end of the bridge's transport: WebJSBridge.js navigates a hidden frame to
 * jsbridge://message/<URL-encoded JSON array of calls>, which is caught here and handed to the view.
 */
public class BridgeWebViewClient extends WebViewClient {
    public static final String MESSAGE_PREFIX = "jsbridge://message/";

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(MESSAGE_PREFIX)) {
            webView.handleMessages(Uri.decode(url.substring(MESSAGE_PREFIX.length())));
            return true;
        }
        return url != null && url.startsWith("jsbridge://") || super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The request variant delegates to the string variant, so both entry points share one
        // path.
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }
}
