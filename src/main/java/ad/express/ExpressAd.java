/*
 * Base for one platform's express (feed) ads shown over the game page. parseJson reads up to two
 * top flow codes and one bottom flow code, and ExpressAdManager chooses among them. showAt
 * inflates a frame sized and placed around a given item, attaches it through ExpressAdManager, and
 * gives it an animated gradient border. Events reach the page under "showExpress", with status 0
 * for errors and 1 for show and click, each carrying the channel; load and destroy are left to
 * each platform.
 */
package ad.express;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ad.control.AdConfig;

import app.dialog.SpinnerDrawable;
import app.web.bridge.CallbackDispatcher;

import com.dortetix.h5game.MainActivity;
import com.dortetix.h5game.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ExpressAd {
  public int channel;
  public boolean pending = false;
  public float yRatio;
  public int funcId;
  public int rotation = 0;
  public String style;
  public boolean enabled;
  public ArrayList<String> topFlows;
  public ArrayList<String> bottomFlows;
  public View view;

  public ExpressAd(int channel) {
    this.channel = channel;
  }

  /**
   * Both lists are rebuilt on each call. getString throws on the first missing key, so the keys
   * after it are never read: without flow_2, flow_bottom is skipped and bottomFlows stays empty.
   */
  public void parseJson(JSONObject json) {
    topFlows = new ArrayList<>();
    bottomFlows = new ArrayList<>();
    try {
      String flow1 = json.getString("flow_1");
      if (flow1 != null) {
        topFlows.add(flow1);
      }
      String flow2 = json.getString("flow_2");
      if (flow2 != null) {
        topFlows.add(flow2);
      }
      String flowBottom = json.getString("flow_bottom");
      if (flowBottom != null) {
        bottomFlows.add(flowBottom);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * The frame is (size + margin) * scale and starts margin * scale above and left of the item. For
   * example, width 300, height 200, scale 2 and an item at (100,50) give a 640x440 frame at
   * (60,10).
   */
  public void showAt(View item, float width, float height, float scale) {
    this.view = LayoutInflater.from(MainActivity.context).inflate(R.layout.view_video_ad, AdConfig.bannerContainer, false);
    if (this.view == null) {
      return;
    }
    float x = item.getX();
    float y = item.getY();
    float margin = 20;
    int w = (int) ((width + margin) * scale);
    int h = (int) ((height + margin) * scale);

    ViewGroup.LayoutParams params = this.view.getLayoutParams();
    params.width = w;
    params.height = h;
    this.view.setLayoutParams(params);
    this.view.setX(x - margin * scale);
    this.view.setY(y - margin * scale);
    ExpressAdManager.attachView(this.view);

    // animated gradient frame drawn around the ad
    int backgroundColor = Color.parseColor("#01000000"), period = 2 * 1000, strokeWidth = 7 * 2, radius = strokeWidth * 2;
    int[] colors = new int[] { Color.RED, Color.GREEN, Color.BLUE, Color.GREEN, Color.RED };
    float[] positions = new float[] { 0f, 0.2f, 0.4f, 0.6f, 0.8f, 1f };
    SpinnerDrawable.SpinnerConfig config = new SpinnerDrawable.SpinnerConfig();
    config.backgroundColor = backgroundColor;
    config.strokeWidth = strokeWidth;
    config.cornerRadius = radius;
    config.period = period;
    if (colors.length > 0) {
      config.colors = colors;
      if (positions.length == colors.length) {
        config.positions = positions;
      }
    }
    this.view.setBackground(config.build());
  }

  public void reportError(String message) {
    CallbackDispatcher.dispatch("showExpress", 0, "{\"errMsg\":" + JSONObject.quote(message) + ",\"channel\":" + this.channel + "}",false);
  }

  public void reportClick() {
    CallbackDispatcher.dispatch("showExpress", 1, "{\"msg\":\"clicked\",\"channel\":" + this.channel + "}",false);
  }

  public void reportShow() {
    CallbackDispatcher.dispatch("showExpress", 1, "{\"msg\":\"show\",\"channel\":" + this.channel + "}",false);
  }

  public void hide() {
    CallbackDispatcher.cancel("showExpress");
  }

  /**
   * ExpressAdManager passes yRatio as y / stageHeight, and isBottom tells whether codeId came from
   * bottomFlows.
   */
  public abstract void load(String codeId, float yRatio, String style, boolean isBottom, int funcId);

  public abstract void destroy();
}
