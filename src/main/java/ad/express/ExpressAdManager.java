/*
 * Chooses the platform for each express ad request and tracks every view it attaches. show stores
 * the request's position, style, flow and function id in static fields and clears any current ad.
 * It then takes the next platform from AdConfig.expressPlatforms in turn, builds or reuses that
 * channel's ExpressAd, and asks it to load the flow code that flowIndex selects. hideAll detaches
 * all views added through attachView and destroys the current ad.
 */
package ad.express;

import android.text.TextUtils;
import android.view.View;

import ad.control.AdChannelConfig;
import ad.control.AdConfig;
import app.core.sdk.ad.express.platform.Channel1ExpressAd;
import app.core.sdk.ad.express.platform.Channel5ExpressAd;
import app.core.sdk.ad.express.platform.GdtExpressAd;
import app.core.sdk.ad.express.platform.TtExpressAd;

import app.web.bridge.CallbackDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExpressAdManager {

  /**
   * These hold the last request's values, overwritten on every show call.
   */
  public static float y, stageHeight;
  public static String style;
  public static int flowIndex;
  public static int funcId;
  public static Map<Integer, ExpressAd> adsByChannel = new HashMap<>();
  public static ArrayList<View> views = new ArrayList<>();
  public static ExpressAd currentAd;
  public static boolean showing = false;
  public static int rotation = 0;

  public static View attachView(View adView) {
    AdConfig.bannerContainer.addView(adView);
    views.add(adView);
    return adView;
  }

  /**
   * Channels 1, 5, 10 and 2 are built once and cached with their flow codes parsed. Any other
   * number returns null and caches nothing.
   */
  public static ExpressAd getOrCreate(int channel) {
    ExpressAd ad = adsByChannel.get(channel);
    if (ad == null) {
      switch (channel) {
        case 1:
          ad = new Channel1ExpressAd(1);
          break;
        case 5:
          ad = new Channel5ExpressAd(5);
          break;
        case 10:
          ad = new TtExpressAd(10);
          break;
        case 2:
          ad = new GdtExpressAd(2);
          break;
      }
      if (ad != null) {
        AdChannelConfig.parseExpressAdConfig(ad);
        adsByChannel.put(channel, ad);
      }
    }
    return ad;
  }

  public static void show(float y, float stageHeight, String style, int flowIndex, int funcId) {
    ExpressAdManager.y = y;
    ExpressAdManager.stageHeight = stageHeight;
    ExpressAdManager.style = style;
    ExpressAdManager.flowIndex = flowIndex;
    ExpressAdManager.funcId = funcId;
    if (currentAd != null) {
      hideAll();
    }
    showing = true;
    // pick the next platform from the configured sequence, round robin
    String platform = "";
    if (AdConfig.expressPlatforms != null && AdConfig.expressPlatforms.length > 0) {
      // Taking the modulo before indexing keeps rotation in range if the list shrinks. For
      // example, rotation 3 with two entries picks index 1 and leaves rotation at 2.
      rotation %= AdConfig.expressPlatforms.length;
      platform = AdConfig.expressPlatforms[rotation++];
    }
    if (TextUtils.isEmpty(platform)) {
      CallbackDispatcher.dispatch("showExpress", 0, "没有配置此平台广告序列", false);
      return;
    }
    // A non-numeric entry throws NumberFormatException here.
    currentAd = getOrCreate(Integer.parseInt(platform));
    // A flow index above 10 selects bottom flows, where 11 is the first. Otherwise top flows are
    // used, where 1 is flow_1. Out-of-range values clamp: 0 gives the first, and 5 with two top
    // flows gives the last.
    if (flowIndex > 10) {
      // When the chosen side has no flow codes, nothing loads and no callback is sent, yet showing
      // stays true.
      int length = currentAd.bottomFlows.size();
      if (length > 0) {
        flowIndex = Math.min(length - 1, Math.max(0, flowIndex - 11));
        currentAd.load(currentAd.bottomFlows.get(flowIndex), y / stageHeight, style, true, funcId);
      }
    } else {
      int length = currentAd.topFlows.size();
      if (length > 0) {
        flowIndex = Math.min(length - 1, Math.max(0, flowIndex - 1));
        currentAd.load(currentAd.topFlows.get(flowIndex), y / stageHeight, style, false, funcId);
      }
    }
  }

  public static void hideAll() {
    showing = false;
    while (views.size() > 0) {
      // Removing from the front until the list is empty detaches every view attached since the
      // last hideAll, in the order they were added.
      AdConfig.bannerContainer.removeView(views.remove(0));
    }
    if (currentAd != null) {
      currentAd.hide();
      currentAd.destroy();
      currentAd = null;
    }
  }
}
