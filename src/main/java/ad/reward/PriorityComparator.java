/*
 * Orders reward videos for sorting, highest first, by the weight AdConfig gives each video's
 * packageName under one fixed platform.
 */
package ad.reward;

import ad.control.AdConfig;

import java.util.Comparator;

public final class PriorityComparator implements Comparator<VideoReportBase> {
    public final int platform;

    public PriorityComparator(int platform) {
        this.platform = platform;
    }

    /**
     * Higher weight sorts first: weights 3 and 1 give 1 - 3 = -2, placing video1 ahead.
     */
    @Override
    public int compare(VideoReportBase video1, VideoReportBase video2) {
        int weight1 = AdConfig.getPlatformWeight(video1.packageName, platform);
        int weight2 = AdConfig.getPlatformWeight(video2.packageName, platform);
        return weight2 - weight1;
    }
}
