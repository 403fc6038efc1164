/*
 * Loads Mintegral videos one code id after another through one shared MintegralRewardAd held in
 * static state. loadNext does nothing while loading is set, and setLoading(false) starts the next
 * load. Code id i pairs with placement i. After the last id, index resets to 0 and nothing is
 * loaded on that call.
 */
package ad.reward;

import ad.control.AdChannelConfig;

public class RewardAdManager {
    public static MintegralRewardAd current;
    public static String[] codeIds;
    public static int index;
    public static boolean loading;
    public static void loadNext() {
        if (loading) return;
        if (current == null) {
            current = new MintegralRewardAd();
        }
        if (codeIds == null) {
            codeIds = AdChannelConfig.getVideoGroup(5).split(",");
        }
        if (codeIds == null || codeIds.length == 0) return;
        if (index >= codeIds.length) {
            index = 0;
            return;
        }
        String codeId = codeIds[index];
        if (current.selectPlacement(index)) {
            current.requestAd(codeId, 0, true, false);
            index++;
        }
    }

    public static void setLoading(boolean isLoading) {
        loading = isLoading;
        if(!isLoading) {
            loadNext();
        }
    }
}
