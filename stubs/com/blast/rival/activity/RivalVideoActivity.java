// Stand-in for the "rival" video ad SDK, which no registry serves: its video activity, with only the
// members the app's rival.download code names (nothing in the app starts it).
package com.blast.rival.activity;

import android.app.Activity;
import android.view.View;

import java.util.Timer;

import lib.video.sdk.config.AdConfig;

public class RivalVideoActivity extends Activity {
    public Timer timer;
    public View loadingView;
    public View progressView;

    /** The download settings of one video page. */
    public static class DownloadCallback implements AdConfig {
        public RivalVideoActivity activity;
    }
}
