package ad.reward;

import ad.control.AdConfig;

import java.util.Comparator;

public final class PriorityComparator implements Comparator {
    public final int threshold;

    public PriorityComparator(int threshold) {
        this.threshold = threshold;
    }

    /**
     * Higher weight sorts first: weights 3 and 1 give 1 - 3 = -2, placing v1 ahead.
     */
    @Override
    public int compare(Object v1, Object v2) {
        VideoReportBase video1 = (VideoReportBase) v1;
        VideoReportBase video2 = (VideoReportBase) v2;
        int weight1 = AdConfig.getPlatformWeight(video1.packageName, threshold);
        int weight2 = AdConfig.getPlatformWeight(video2.packageName, threshold);
        return weight2 - weight1;
    }
}
