// Stand-in for the GDT (Tencent) ad SDK: callbacks of a splash ad.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onADPresent();

    void onADExposure();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onNoAD(AdError error);
}
