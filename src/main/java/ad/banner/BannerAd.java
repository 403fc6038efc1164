/*
 * Holds one platform's banner codes and tells the page about banner events under the "showBanner"
 * callback, while subclasses load and destroy the platform's view. parseJson fills banners from
 * the config's "banner" key. The report methods send status 0 for errors and 1 for show and click,
 * each with the channel number.
 */
package ad.banner;

import app.web.bridge.CallbackDispatcher;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BannerAd {
  public int channel;
  public boolean pendingShow = false;
  public ArrayList<String> banners;

  public BannerAd(int channel) {
    this.channel = channel;
  }

  /**
   * The list is rebuilt on each call. A missing "banner" key makes getString throw JSONException,
   * which is only printed, so banners stays empty and BannerManager then reports that no ad slot
   * is configured.
   */
  public void parseJson(JSONObject json) {
    banners = new ArrayList<>();
    try {
      String banner = json.getString("banner");
      if (banner != null) {
        banners.add(banner);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void reportError(String message) {
    CallbackDispatcher.dispatch("showBanner", 0, "{\"errMsg\":" + JSONObject.quote(message) + ",\"channel\":" + this.channel + "}",false);
  }

  public void reportClick() {
    CallbackDispatcher.dispatch("showBanner", 1, "{\"msg\":\"clicked\",\"channel\":" + this.channel + "}",false);
  }

  public void reportShow() {
    CallbackDispatcher.dispatch("showBanner", 1, "{\"msg\":\"show\",\"channel\":" + this.channel + "}",false);
  }

  public void hide() {
    CallbackDispatcher.cancel("showBanner");
  }

  public abstract void loadBanner(String codeId);

  public abstract void destroy();
}
