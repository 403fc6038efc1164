/*
 * Close button handler that hands straight to WebAdManager.close, which returns early while any
 * countdown remains.
 */
package app.webad;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        WebAdManager.close();
    }
}
