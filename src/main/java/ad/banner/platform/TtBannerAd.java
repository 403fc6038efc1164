/*
 * Shows banners through the ByteDance open ad SDK and caches one loaded ad per banner code.
 * loadBanner renders a cached ad and requests the next one as a preload. With none cached, it sets
 * pendingShow and requests one, and TtBannerLoadListener stores the loaded ad and calls loadBanner
 * again while pendingShow holds. Rendering is asynchronous: TtExpressInteractionListener places
 * the rendered view at the container's bottom centre, attaches it and reports the show, or
 * dismisses the banner if rendering fails.
 */
package ad.banner.platform;

import android.util.Log;
import android.view.View;

import ad.banner.BannerAd;
import ad.banner.BannerManager;
import ad.control.AdConfig;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TtBannerAd extends BannerAd {
  public String tag = "TT_Banner";
  public Map<String, TTNativeExpressAd> ads = new HashMap<>();
  public TTNativeExpressAd currentAd;

  public TtBannerAd(int channel) {
    super(channel);
  }

  @Override
  public void loadBanner(String codeId) {
    if (this.ads.get(codeId) == null) {
      this.pendingShow = true;
      this.createAd(codeId);
    } else {
      currentAd = this.ads.remove(codeId);
      currentAd.setExpressInteractionListener(new TtExpressInteractionListener());
      currentAd.render();
      // pendingShow is cleared before the preload starts, so the preload's load callback only
      // caches the ad and its errors are not reported.
      this.pendingShow = false;
      // preload the next banner for this code id
      this.createAd(codeId);
    }
  }

  public void createAd(String codeId) {
    Log.w(tag, "loadBanner" + codeId);
    // Requests a single 320x80 express ad; onRenderSuccess scales the size it gets back by
    // AdConfig.ratio.
    AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setExpressViewAcceptedSize(320, 80).setImageAcceptedSize(320, 80).setAdCount(1).build();
    AdConfig.adNative.loadBannerExpressAd(adSlot, new TtBannerLoadListener(codeId));
  }

  @Override
  public void destroy() {
    if (currentAd != null) {
      currentAd.destroy();
      this.currentAd = null;
    }
  }

  public class TtExpressInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {
    @Override
    public void onAdClicked(View view, int type) {
      TtBannerAd.this.reportClick();
    }

    @Override
    public void onAdShow(View view, int type) {
    }

    @Override
    public void onRenderFail(View view, String msg, int code) {
      // A failed render removes the banner and cancels the callback without sending an error to
      // the page.
      BannerManager.dismiss();
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
      // A render that finishes after the banner was dismissed is neither attached nor reported.
      if (!BannerManager.showing) {
        BannerManager.dismiss();
        return;
      }
      int scrWidth = AdConfig.bannerContainer.getWidth();
      int scrHeight = AdConfig.bannerContainer.getHeight();
      float adWidth = width * AdConfig.ratio;
      // Centres horizontally and sits on the bottom edge. For example, width 320 and ratio 3 in a
      // 1080-wide container give x = (1080 - 960) / 2 = 60, and height 80 in a 1920-high container
      // gives y = 1920 - 240 = 1680.
      view.setX((scrWidth - adWidth) * 0.5f);
      view.setY(scrHeight - height * AdConfig.ratio);
      BannerManager.attachView(view);
      TtBannerAd.this.reportShow();
    }
  }

  public class TtBannerLoadListener implements TTAdNative.NativeExpressAdListener {
    public String codeId;

    public TtBannerLoadListener(String codeId) {
      this.codeId = codeId;
    }

    @Override
    public void onError(int code, String msg) {
      Log.e(tag, "onError: " + code + " | " + msg);
      // A preload that fails concerns no shown banner.
      if (TtBannerAd.this.pendingShow) {
        TtBannerAd.this.reportError(msg);
      }
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> adList) {
      // An empty result stores nothing and reports nothing, so a waiting show stays pending.
      if (adList == null || adList.size() == 0) {
        return;
      }
      TtBannerAd.this.ads.put(this.codeId, adList.get(0));
      if (TtBannerAd.this.pendingShow) {
        TtBannerAd.this.loadBanner(this.codeId);
      }
    }
  }
}
