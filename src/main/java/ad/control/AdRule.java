package ad.control;

/**
 * Per-platform ad rule filled by AdConfig.storeRule, with intervalMillis in milliseconds.
 */
public class AdRule {
    public long intervalMillis;
    public int videoCount;

    public int videoWeight;

    public boolean enabled;
}
