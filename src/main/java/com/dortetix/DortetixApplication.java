/*
 * Runs once per process, before any activity starts. Each service gets the application rather than
 * an activity as its context, so the singletons filled here outlive every screen.
 */
package com.dortetix;

import android.app.Application;

import app.crash.CrashHandler;
import app.share.AppConfig;
import app.tracker.ActiveTracker;
import app.web.bridge.X5InitListener;

import com.tencent.smtt.sdk.QbSdk;

/**
 * The process: opens the preference store, catches crashes, starts the X5 web view core (its
 * listener lets WebHost build the page) and collects the device info through the tracker.
 */
public class DortetixApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.getInstance().init(this);
        CrashHandler.instance.init(this);
        QbSdk.initX5Environment(this, new X5InitListener());
        ActiveTracker.getInstance().init(this);
    }
}
