package ad.banner;

import android.view.View;

import ad.control.AdConfig;

import java.util.HashMap;
import java.util.Map;

public class BannerManager {

  public static View bannerView;
  public static Map<Integer, BannerAd> bannerMap = new HashMap<>();
  public static BannerAd currentBanner;
  public static boolean showing = false;
  public static int requestCount = 0;

  /**
   * Only the latest attached view is tracked, and dismiss removes just that one.
   */
  public static View attachView(View adView) {
    AdConfig.bannerContainer.addView(adView);
    bannerView = adView;
    return adView;
  }

  /**
   * Every step is null-checked, so repeated calls do nothing further.
   */
  public static void dismiss() {
    showing = false;
    if (bannerView != null) {
      AdConfig.bannerContainer.removeView(bannerView);
      bannerView = null;
    }
    if (currentBanner != null) {
      currentBanner.hide();
      currentBanner.destroy();
      currentBanner = null;
    }
  }
}
