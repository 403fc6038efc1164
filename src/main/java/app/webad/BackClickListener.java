/*
 * Back button handler for the web ad. It steps the ad WebView back through its history, and once
 * there is none, asks WebAdManager.close, which does nothing while the countdown still runs.
 */
package app.webad;

import android.view.View;

public final class BackClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        if (WebAdManager.webView.canGoBack())
            WebAdManager.webView.goBack();
        else
            WebAdManager.close();
    }

}
