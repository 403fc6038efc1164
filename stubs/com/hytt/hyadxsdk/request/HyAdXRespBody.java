// Stand-in for the HyAdX ad SDK: the ad server's answer as the SDK keeps it, a list of ads with their
// material (the advertised app, images and videos).
package com.hytt.hyadxsdk.request;

import java.util.ArrayList;

public class HyAdXRespBody {
    ArrayList<Ad> ads = new ArrayList<>();

    public HyAdXRespBody(String placementId) {
        ads.add(new Ad(placementId));
    }

    public static class Ad {
        Material material;

        Ad(String placementId) {
            material = new Material(placementId);
        }
    }

    public static class Material {
        String id;
        String curl = "https://cdn.game.example/ad/hy.apk";
        App app = new App();
        ArrayList<Media> imgs = new ArrayList<>();
        ArrayList<Media> videos = new ArrayList<>();

        Material(String placementId) {
            id = "hy_" + placementId;
            imgs.add(new Media("https://cdn.game.example/ad/hy_banner.png"));
            imgs.add(new Media("https://cdn.game.example/ad/hy_icon.png"));
            videos.add(new Media("https://cdn.game.example/ad/hy.mp4"));
        }
    }

    public static class App {
        String name = "Advertised App";
        String bundle = "com.example.advertised.hy";
    }

    public static class Media {
        String url;

        Media(String url) {
            this.url = url;
        }
    }
}
