// Stand-in for the Mintegral ad SDK: the material of a loaded ad (the advertised app and its video).
package com.mintegral.msdk.base.entity;

public class CampaignEx {
    String id;
    String packageName;
    String appName;
    long size;
    String iconUrl;
    String clickURL;
    String videoUrlEncode;
    String videoMD5Value;

    /**
     * Every ad here gets this fixed material, while the SDK's is served per ad.
     */
    public CampaignEx(String unitId) {
        id = "mtg_" + unitId;
        packageName = "com.example.advertised.mtg";
        appName = "Advertised App";
        size = 1024;
        iconUrl = "https://cdn.game.example/ad/mtg.png";
        clickURL = "https://cdn.game.example/ad/mtg.apk";
        videoUrlEncode = "https://cdn.game.example/ad/mtg.mp4";
        videoMD5Value = "0123456789ABCDEF0123456789ABCDEF";
    }
}
