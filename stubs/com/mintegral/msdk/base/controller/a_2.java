// Stand-in for the Mintegral ad SDK's internal controller singleton (its obfuscated name is kept): holds
// the app id the SDK was started with; nothing starts it here, so it is empty.
package com.mintegral.msdk.base.controller;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private String appId = "";

    public static a_2 d() {
        return INSTANCE;
    }

    public String j() {
        return appId;
    }
}
