/*
 * Loads a Pangle express ad as a feed ad and, once it renders, centres it horizontally at the
 * requested height in the shared ad layer. load keeps the position in fields shared with
 * InteractionListener, whose onRenderSuccess does the placing. pending ties a render to the latest
 * load so stale results are ignored.
 */
package app.core.sdk.ad.express.platform;

import android.view.View;

import ad.control.AdConfig;
import ad.express.ExpressAd;
import ad.express.ExpressAdManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * A feed ad from the Pangle SDK: loaded for the code id, rendered, then placed over the page at the
 * height the page asked for (yRatio is y / stage height) inside the animated frame.
 */
public class TtExpressAd extends ExpressAd {
  public TTNativeExpressAd currentAd;

  public TtExpressAd(int channel) {
    super(channel);
  }

  @Override
  public void load(String codeId, float yRatio, String style, boolean isBottom, int funcId) {
    this.yRatio = yRatio;
    this.style = style;
    this.funcId = funcId;
    this.pending = true;
    // One ad is asked for at an express size of 300x200.
    AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setExpressViewAcceptedSize(300, 200).setAdCount(1).build();
    AdConfig.adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
      @Override
      public void onError(int code, String message) {
        reportError(message);
      }

      @Override
      public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // An empty result is reported as an error, and any ad currently shown is kept.
        if (ads == null || ads.isEmpty()) {
          reportError("no ad");
          return;
        }
        // The previous ad is destroyed only when a replacement has arrived.
        destroy();
        currentAd = ads.get(0);
        currentAd.setExpressInteractionListener(new InteractionListener());
        currentAd.render();
      }
    });
  }

  @Override
  public void destroy() {
    if (currentAd != null) {
      currentAd.destroy();
      currentAd = null;
    }
  }

  public class InteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {
    @Override
    public void onAdClicked(View view, int type) {
      reportClick();
    }

    @Override
    public void onAdShow(View view, int type) {
    }

    @Override
    public void onRenderFail(View view, String message, int code) {
      reportError(message);
    }

    @Override
    public void onRenderSuccess(View view, float width, float height) {
      // A result for an ad the page has hidden meanwhile is dropped.
      if (!ExpressAdManager.showing || !pending) {
        return;
      }
      // Clearing pending keeps a repeated render from placing the same load twice.
      pending = false;
      // The reported width is in dp. For example, 300 times ratio 2.75 gives 825 pixels, so a 1080
      // container puts x at 127.5.
      float adWidth = width * AdConfig.ratio;
      view.setX((AdConfig.bannerContainer.getWidth() - adWidth) * 0.5f);
      view.setY(AdConfig.bannerContainer.getHeight() * yRatio);
      ExpressAdManager.attachView(view);
      // showAt gets the view, its dp size and the density.
      showAt(view, width, height, AdConfig.ratio);
      reportShow();
    }
  }
}
