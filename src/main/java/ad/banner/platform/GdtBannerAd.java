/*
 * Shows banners through the com.qq.e unified banner SDK and keeps one preloaded view per banner
 * code. loadBanner shows a cached view at once and starts the next one. When nothing is cached, it
 * sets pendingShow and creates a view, and createView then calls back into loadBanner, which now
 * finds that view in the cache. The inner listener drops failed preloads from the cache, forwards
 * clicks, and dismisses the banner when the ad closes.
 */
package ad.banner.platform;

import android.app.Activity;
import android.util.Log;

import ad.banner.BannerAd;
import ad.banner.BannerManager;
import ad.control.AdConfig;

import app.config.GameConfig;

import com.dortetix.h5game.MainActivity;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class GdtBannerAd extends BannerAd {
  public String tag = "GDT_Banner";
  public Map<String, UnifiedBannerView> views = new HashMap<>();
  public UnifiedBannerView currentView;

  public GdtBannerAd(int channel) {
    super(channel);
  }

  @Override
  public void loadBanner(String codeId) {
    if (this.views.get(codeId) == null) {
      this.pendingShow = true;
      this.createView(codeId);
    } else {
      currentView = this.views.remove(codeId);
      // The view is attached and its show reported at once, before its ad may have arrived. A
      // later failure comes through onNoAD, which finds the view no longer cached and reports the
      // error.
      BannerManager.attachView(currentView);
      this.pendingShow = false;
      // preload the next banner for this code id
      this.createView(codeId);
      this.reportShow();
    }
  }

  public void createView(String codeId) {
    if (this.views.get(codeId) == null) {
      GdtBannerListener listener = new GdtBannerListener();
      UnifiedBannerView bv = new UnifiedBannerView((Activity) MainActivity.context, GameConfig.platform2AppId, codeId, listener);
      listener.view = bv;
      // Puts the view at the container's bottom for a banner height of width / 6.4. For example, a
      // 1080x1920 container gives y = 1920 - 168.75 = 1751.25.
      bv.setY(AdConfig.bannerContainer.getHeight() - AdConfig.bannerContainer.getWidth() / 6.4f);
      this.views.put(codeId, bv);
      bv.setRefresh(0);
      bv.loadAD();
    }
    // This is true only when loadBanner found an empty cache. The nested loadBanner clears it, so
    // the preload created there does not recurse again.
    if (this.pendingShow) {
      this.loadBanner(codeId);
    }
  }

  @Override
  public void destroy() {
    if (currentView != null) {
      currentView.destroy();
      this.currentView = null;
    }
  }

  public class GdtBannerListener implements UnifiedBannerADListener {
    /** The banner view this listener hears for. */
    public UnifiedBannerView view;

    @Override
    public void onNoAD(AdError error) {
      String msg = error.getErrorMsg();
      Log.e(tag, msg);
      // A preloaded view that got no ad leaves the cache unshown; no request waits for it.
      if (GdtBannerAd.this.views.values().remove(view)) {
        return;
      }
      GdtBannerAd.this.reportError(msg);
    }

    @Override
    public void onADReceive() {
    }

    @Override
    public void onADExposure() {
    }

    @Override
    public void onADClosed() {
      // Closing the ad ends the whole banner, which removes the view, cancels the callback and
      // destroys this ad's current view.
      BannerManager.dismiss();
    }

    @Override
    public void onADClicked() {
      GdtBannerAd.this.reportClick();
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
