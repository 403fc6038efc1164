/*
 * Picks the ad platform for each banner request and keeps a single banner on screen. show first
 * dismisses any current banner, then takes the next entry of AdConfig.bannerPlatforms in turn. It
 * reuses or builds that platform's BannerAd (only 1 and 2 are supported) and loads its first
 * banner code. The platform classes call attachView once a view is ready, and TtBannerAd reads
 * showing so it can drop a render that finishes after dismiss.
 */
package ad.banner;

import android.view.View;

import ad.banner.platform.GdtBannerAd;
import ad.banner.platform.TtBannerAd;
import ad.control.AdChannelConfig;
import ad.control.AdConfig;

import app.web.bridge.CallbackDispatcher;

import java.util.HashMap;
import java.util.Map;

public class BannerManager {

  public static View bannerView;
  public static Map<Integer, BannerAd> bannerMap = new HashMap<>();
  public static BannerAd currentBanner;
  public static boolean showing = false;
  /**
   * Counts every show call that reaches platform selection, including calls that later fail.
   */
  public static int requestCount = 0;

  public static View attachView(View adView) {
    AdConfig.bannerContainer.addView(adView);
    bannerView = adView;
    return adView;
  }

  /**
   * Shows a banner of the next platform of bannerPlatforms (round robin), with the first banner code of
   * that platform's config; the page hears show, click and errors on "showBanner".
   */
  public static void show() {
    if (currentBanner != null) {
      dismiss();
    }
    showing = true;
    if (AdConfig.bannerPlatforms == null || AdConfig.bannerPlatforms.length == 0) {
      CallbackDispatcher.dispatch("showBanner", 0, "没有配置此平台广告序列", false);
      return;
    }
    // The counter advances even when the chosen platform turns out unsupported. With entries
    // ["1","2"], calls 0, 1 and 2 pick 1, 2 and 1. A non-numeric entry throws
    // NumberFormatException.
    int platform = Integer.parseInt(AdConfig.bannerPlatforms[requestCount++ % AdConfig.bannerPlatforms.length]);
    BannerAd ad = bannerMap.get(platform);
    if (ad == null) {
      ad = platform == 1 ? new TtBannerAd(1) : platform == 2 ? new GdtBannerAd(2) : null;
      if (ad == null) {
        CallbackDispatcher.dispatch("showBanner", 0, "不支持该平台横幅广告", false);
        return;
      }
      ad.parseJson(AdChannelConfig.get(platform));
      bannerMap.put(platform, ad);
    }
    currentBanner = ad;
    // The ad is made current before this check, so a later dismiss still cancels its callback even
    // when it had no code to load.
    if (ad.banners.isEmpty()) {
      ad.reportError("没有配置广告位");
      return;
    }
    ad.loadBanner(ad.banners.get(0));
  }

  /**
   * Resets showing first, so a render that completes afterwards is not attached.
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
