/*
 * Every load answers the page with an error at once and keeps nothing, so destroy has nothing to
 * free.
 */
package app.core.sdk.ad.express.platform;

import ad.express.ExpressAd;

/** Platform 5 (Mintegral) serves no feed ads here: a request answers the page with an error. */
public class Channel5ExpressAd extends ExpressAd {
  public Channel5ExpressAd(int channel) {
    super(channel);
  }

  @Override
  public void load(String codeId, float yRatio, String style, boolean isBottom, int funcId) {
    // The platform, style and position arguments are ignored.
    reportError("不支持该平台信息流广告");
  }

  @Override
  public void destroy() {
  }
}
