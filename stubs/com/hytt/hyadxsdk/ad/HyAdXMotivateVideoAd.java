// Stand-in for the HyAdX ad SDK: the inner ad object that holds the ad server's answer once filled.
package com.hytt.hyadxsdk.ad;

import com.hytt.hyadxsdk.request.HyAdXRespBody;

public class HyAdXMotivateVideoAd {
    HyAdXRespBody body;

    public void fill(String placementId) {
        body = new HyAdXRespBody(placementId);
    }

    public boolean filled() {
        return body != null;
    }

    public void clear() {
        body = null;
    }
}
