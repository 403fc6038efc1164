/*
 * Shows a GDT unified banner as a feed ad. load records the requested position and opens a fresh
 * banner view. The inner Listener places that view once an ad arrives, as long as ExpressAdManager
 * is still showing. The pending flag and currentView are the state shared between load and the
 * callbacks.
 */
package app.core.sdk.ad.express.platform;

import android.app.Activity;

import ad.control.AdConfig;
import ad.express.ExpressAd;
import ad.express.ExpressAdManager;

import app.config.GameConfig;

import com.dortetix.h5game.MainActivity;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

/**
 * A feed ad from the GDT SDK: its view is loaded for the code id and placed over the page at the
 * height the page asked for (yRatio is y / stage height) once received.
 */
public class GdtExpressAd extends ExpressAd {
  public UnifiedBannerView currentView;

  public GdtExpressAd(int channel) {
    super(channel);
  }

  @Override
  public void load(String codeId, float yRatio, String style, boolean isBottom, int funcId) {
    // Position, style and func are stored before the load, because onADReceive reads them later.
    this.yRatio = yRatio;
    this.style = style;
    this.funcId = funcId;
    this.pending = true;
    // Any earlier banner is freed before its replacement is created, so only one view ever exists.
    destroy();
    currentView = new UnifiedBannerView((Activity) MainActivity.context, GameConfig.platform2AppId, codeId, new Listener());
    // The refresh interval is set to 0.
    currentView.setRefresh(0);
    currentView.loadAD();
  }

  @Override
  public void destroy() {
    if (currentView != null) {
      currentView.destroy();
      currentView = null;
    }
  }

  public class Listener implements UnifiedBannerADListener {
    @Override
    public void onNoAD(AdError error) {
      reportError(error.getErrorMsg());
    }

    @Override
    public void onADReceive() {
      // A result is dropped when the page has hidden the ads, the ad has already been placed, or
      // destroy has run.
      if (!ExpressAdManager.showing || !pending || currentView == null) {
        return;
      }
      // Clearing pending makes a second receive for the same load place nothing.
      pending = false;
      // The top edge is the container height times yRatio. For example, 2000 pixels times 0.75
      // puts it at 1500.
      currentView.setY(AdConfig.bannerContainer.getHeight() * yRatio);
      ExpressAdManager.attachView(currentView);
      reportShow();
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADClosed() {
      // The user closing the banner hides all feed ads, not only this one.
      ExpressAdManager.hideAll();
    }

    @Override
    public void onADClicked() {
      reportClick();
    }

    @Override
    public void onADLeftApplication() {
    }

    @Override
    public void onADOpenOverlay() {
    }

    @Override
    public void onADCloseOverlay() {
    }
  }
}
