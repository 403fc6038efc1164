/*
 * Counts WebAdManager.countdownMillis down in 100 ms steps on a background thread and posts the
 * remaining seconds to the counter on the UI thread. At zero it hides the counter and shows the
 * close button. It must run off the UI thread because it sleeps between steps.
 */
package app.webad;

import android.app.Activity;
import android.view.View;

import com.dortetix.h5game.MainActivity;
import com.meituan.robust.patch.annotaion.Modify;

public final class CountdownTask implements Runnable {

    @Override
    @Modify
    public void run() {
        while (WebAdManager.countdownMillis > 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The 100 ms is subtracted even after an interrupted sleep, so the loop still ends. A
            // start value that is not a multiple of 100 ends below zero, for example 250, 150, 50,
            // then -50.
            WebAdManager.countdownMillis -= 100;
            ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The shown seconds round up: 2500 ms shows "3" and 100 ms shows "1".
                    WebAdManager.countdownText.setText((WebAdManager.countdownMillis / 1000 + 1) + "");
                }
            });
        }
        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
            @Override
            @Modify
            public void run() {
                // Posted after every counter update, so on the UI thread it runs last and the
                // counter cannot reappear.
                WebAdManager.countdownText.setVisibility(View.INVISIBLE);
                WebAdManager.closeButton.setVisibility(View.VISIBLE);
            }
        });
    }

}
