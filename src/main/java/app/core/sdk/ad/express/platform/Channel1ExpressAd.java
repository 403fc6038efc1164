/*
 * Plays platform 1's feed ads with TtExpressAd's behaviour unchanged, passing the channel number
 * straight through.
 */
package app.core.sdk.ad.express.platform;

/** Platform 1's feed ad: the Pangle SDK's, as TtExpressAd shows it. */
public class Channel1ExpressAd extends TtExpressAd {
  public Channel1ExpressAd(int channel) {
    super(channel);
  }
}
