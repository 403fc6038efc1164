package ad.control;

/**
 * Per-flag ad rule filled by AdConfig.storeRule, with intervalMillis in milliseconds.
 */
public class AdRule {
    public long intervalMillis;
    public int type;

    public int videoWeight;

    public boolean enabled;
}
