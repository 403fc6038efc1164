/*
 * Shows a splash ad through the SplashAD SDK using MainActivity's context and
 * GameConfig.platform2AppId. show fetches the ad into the inherited container and reports an
 * exposure straight away. The inner listener turns SDK callbacks into overlay changes and reports,
 * and a close and a no-ad result both lead to a close report and dismiss.
 */
package app.splash.sdk;

import android.app.Activity;
import android.util.Log;

import app.config.GameConfig;
import app.splash.SplashBase;
import app.ui.SplashOverlay;

import com.dortetix.h5game.MainActivity;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GdtSplash extends SplashBase {


    public String logTag = "GDT_Splash";

    public SplashAD splashAd;

    public GdtSplash(int slot) {
        super(slot);
    }


    @Override
    public void show(String codeId) {
        // Set before the fetch; dismiss clears it again.
        SplashOverlay.canHide = true;
        splashAd = new SplashAD((Activity) MainActivity.context, GameConfig.platform2AppId, codeId, new GdtSplashListener());
        splashAd.fetchAndShowIn(container);
        // This is sent from show itself rather than from a callback, so every show call reports an
        // exposure, even one that ends in onNoAD.
        reportExpose();
    }


    public class GdtSplashListener implements SplashADListener {
        @Override
        public void onADDismissed() {
            Log.d(logTag, "开屏广告关闭");
            reportClose();
            dismiss();
        }

        @Override
        public void onADPresent() {
            Log.d(logTag, "广告成功展示时调用，成功展示不等于有效展示（比如广告容器高度不够）");
            // This class reads adPresented but never sets it. When it is false the logo and
            // progress are swapped; otherwise only the progress is hidden.
            if (!adPresented) {
                SplashOverlay.switchLogoAndProgress(true);
            } else
                SplashOverlay.setProgressVisible(false);
        }

        @Override
        public void onADExposure() {
        }

        @Override
        public void onADClicked() {
            reportClick();
        }

        @Override
        public void onADTick(long millisUntilFinished) {
            Log.d(logTag, "倒计时回调" + millisUntilFinished);
        }


        @Override
        public void onNoAD(AdError adError) {
            Log.e(logTag, adError.getErrorMsg());
            // A failed load is handled like a normal close: it reports a close and tears down the
            // overlay.
            reportClose();
            dismiss();
        }
    }

}
