/*
 * Handles the X5 core's init result. A failed load is logged and reported, then the web host is
 * enabled and any start deferred until now loads the index page.
 */
package app.web.bridge;

import android.util.Log;

import app.report.ActionReporter;

import com.tencent.smtt.sdk.QbSdk;

public final class X5InitListener implements QbSdk.PreInitCallback {

    @Override
    public void onViewInitFinished(boolean x5Loaded) {
        if (!x5Loaded) {
            Log.e("X5初始失败！！！", "当前使用手机浏览器内核。X5内核正在下载中。。。。");
            ActionReporter.reportAction("100", "80");
        }
        // The host is enabled whether or not X5 loaded, so a failed load does not block the page.
        WebHost.enabled = true;
        if (WebHost.pendingStart) {
            WebHost.pendingStart = false;
            WebHost.loadIndexUrl();
        }
    }

    @Override
    public void onCoreInitFinished() {
    }
}
