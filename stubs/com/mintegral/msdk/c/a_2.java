// Stand-in for the Mintegral ad SDK's internal settings of one app id (its obfuscated name is kept).
package com.mintegral.msdk.c;

public class a_2 {
    public final String appId;

    public a_2(String appId) {
        this.appId = appId;
    }
}
