// Stand-in for the Mintegral ad SDK's internal settings manager (its obfuscated name is kept): one
// settings object per app id.
package com.mintegral.msdk.c;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    private final Map<String, a_2> settings = new HashMap<>();

    public a_2 b(String appId) {
        return settings.computeIfAbsent(appId, a_2::new);
    }
}
