/*
 * Holds one rewarded-video ad's raw data and the flat strings taken from it, and sends action and
 * data reports for it. parseAdData clears the string fields, fills them according to platform and
 * sends one data report. The report methods send whatever adId and packageName currently hold, so
 * they carry null before the first parse. Subclasses supply prepare and getItemKey and may
 * override the empty request hooks.
 */
package ad.reward;

import android.text.TextUtils;
import android.util.Log;

import app.report.VideoActionReporter;
import app.share.AdObjectFinder;

import com.bytedance.sdk.openadsdk.TTAdNative;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class VideoReportBase {

    /**
     * Its shape depends on platform: a JSONObject or a "key=value&..." string for 1, a JSONObject
     * for 2, and an ArrayList whose first element is read for 5 and 10.
     */
    public Object rawData;
    /**
     * Picks the parseAdData branch. Any value other than 1, 2, 5 or 10 leaves every field "" apart
     * from the fallback adId.
     */
    public int platform;
    public boolean completed, isSingle;
    public String downloadUrl, videoUrl, videoHash, appName, appSize, iconUrl, adId, packageName, title;
    public long startTime;


    public abstract void prepare();

    public abstract String getItemKey();

    public void reportView() {
        // Reports use AdVideoManager.startPlatform, not getItemKey(). Action codes: 2 view, 3 start, 4
        // download start, 5 download finish, 7 play, 8 install, 9 active, 10 complete.
        VideoActionReporter.reportVideoAction(AdVideoManager.startPlatform, "2", adId, packageName, platform);
    }

    public void reportInstall() {
        VideoActionReporter.reportVideoAction(AdVideoManager.startPlatform, "8", adId, packageName, platform);
    }

    public void reportComplete() {
        VideoActionReporter.reportVideoAction(AdVideoManager.startPlatform, "10", adId, packageName, platform);
    }

    public void reportStart() {
        VideoActionReporter.reportVideoAction(AdVideoManager.startPlatform, "3", adId, packageName, platform);
    }

    public void reportDownloadStart() {
        VideoActionReporter.reportVideoAction(AdVideoManager.startPlatform, "4", adId, packageName, platform);
    }

    public void reportDownloadFinish() {
        VideoActionReporter.reportVideoAction(AdVideoManager.startPlatform, "5", adId, packageName, platform);
    }

    public void reportPlay() {
        VideoActionReporter.reportVideoAction(AdVideoManager.startPlatform, "7", adId, packageName, platform);
    }

    public void reportActive() {
        VideoActionReporter.reportVideoAction(AdVideoManager.startPlatform, "9", adId, packageName, platform);
    }


    /**
     * Resetting every field first keeps values from an earlier parse from leaking into this one.
     */
    public void parseAdData() {
        downloadUrl = "";
        appName = "";
        appSize = "";
        iconUrl = "";
        videoUrl = "";
        videoHash = "";
        adId = "";
        packageName = "";
        // With no data the method returns early with a time-based id and sends no data report.
        if (rawData == null) {
            adId = "" + System.currentTimeMillis();
            return;
        }
        switch (platform) {
            case 1: {
                if (rawData instanceof JSONObject) {
                    try {
                        // Any missing key throws, which stops parsing there. Fields read before
                        // that point keep their values and the rest stay "". For example, a
                        // missing "icon" object keeps the ad id and app info but leaves the icon
                        // and video fields empty.
                        JSONObject obj = ((JSONObject) rawData).getJSONObject("open_ad_sdk_download_extra");
                        JSONObject metaObj = obj.getJSONObject("material_meta");
                        adId = metaObj.getString("ad_id");
                        JSONObject appObj = metaObj.getJSONObject("app");
                        packageName = appObj.getString("package_name");
                        appName = appObj.getString("app_name");
                        appSize = appObj.getInt("app_size") + "";
                        downloadUrl = appObj.getString("download_url");

                        JSONObject iconObj = metaObj.getJSONObject("icon");
                        iconUrl = iconObj.getString("url");
                        JSONObject videoObj = metaObj.getJSONObject("video");
                        videoUrl = videoObj.getString("video_url");
                        videoHash = videoObj.getString("file_hash");

                    } catch (JSONException ignored) {
                        Log.w("output", "videoreport err csj");
                    }
                } else {
                    // otherwise the data is a "key=value&..." string; take the ad id from it
                    String str = (String) rawData;
                    String[] strings = str.split("&");
                    for (int i = 0; i < strings.length; i++) {
                        // Matches the first segment that contains "adid" or "ad_id" anywhere in
                        // it. For example, "x=1&ad_id=77&y=2" gives "77". A segment "ad_id="
                        // splits to one element, so adId stays "" and the fallback below applies.
                        if (strings[i].indexOf("adid") != -1 || strings[i].indexOf("ad_id") != -1) {
                            String[] arr = strings[i].split("=");
                            if (arr.length > 1)
                                adId = arr[1];
                            break;
                        }
                    }
                }
                break;
            }
            case 2: {
                try {
                    JSONObject obj = (JSONObject) rawData;
                    adId = obj.getString("advertiser_id");
                    JSONObject extObj = obj.getJSONObject("ext");
                    appName = extObj.getString("appname");
                    // The package, size and download fields are read only when "appname" is
                    // non-empty, so ads without an app keep them "".
                    if (!appName.equals("")) {
                        packageName = extObj.getString("pkg_name");
                        appSize = extObj.getInt("pkgsize") + "";
                        downloadUrl = extObj.getString("pkgurl");
                    }

                    iconUrl = obj.getString("img2");
                    videoUrl = obj.getString("video");
                    // On this platform videoHash holds the "video_file_size" string.
                    videoHash = obj.getString("video_file_size");
                } catch (JSONException ignored) {
                    Log.w("videor", "gdt err");
                }
                break;
            }
            case 5: {
                try {
                    ArrayList arr = (ArrayList) rawData;
                    Object obj = arr.get(0);
                    // Each lookup result is concatenated with "", so a null result becomes the
                    // text "null". An exception, including one from an empty list, is swallowed
                    // and keeps the fields already set.
                    videoHash = "" + AdObjectFinder.findValue("videoMD5Value", obj);
                    videoUrl = "" + AdObjectFinder.findValue("videoUrlEncode", obj);
                    appSize = "" + AdObjectFinder.findValue("size", obj);
                    iconUrl = "" + AdObjectFinder.findValue("iconUrl", obj);
                    adId = "" + AdObjectFinder.findValue("id", obj);
                    packageName = "" + AdObjectFinder.findValue("packageName", obj);
                    appName = "" + AdObjectFinder.findValue("appName", obj);
                    downloadUrl = "" + AdObjectFinder.findValue("clickURL", obj);
                } catch (Exception ignored) {
                }
                break;
            }
            case 10: {
                try {
                    ArrayList arr = (ArrayList) rawData;
                    // All later lookups search inside the "material" object of the first list
                    // element.
                    Object obj = AdObjectFinder.findObject("material", arr.get(0));
                    AdObjectFinder.findObject("app", obj);
                    downloadUrl = "" + AdObjectFinder.findObject("curl", obj);
                    adId = "" + AdObjectFinder.findObject("id", obj);
                    arr = (ArrayList) AdObjectFinder.findObject("imgs", obj);
                    // The icon is taken from the second image, so at least two images are needed.
                    // The video URL comes from the first video.
                    if (arr != null && arr.size() > 1) {
                        iconUrl = "" + AdObjectFinder.findObject("url", arr.get(1));
                    }
                    arr = (ArrayList) AdObjectFinder.findObject("videos", obj);
                    if (arr != null && arr.size() > 0) {
                        obj = arr.get(0);
                        videoUrl = "" + AdObjectFinder.findObject("url", obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        // An id still empty after parsing becomes the current time in milliseconds as a decimal
        // string, so the data report always carries some id.
        if (TextUtils.isEmpty(adId)) {
            adId = "" + System.currentTimeMillis();
        }
        // Unlike the action reports, this uses the ad's own platform rather than
        // AdVideoManager.startPlatform.
        VideoActionReporter.reportVideoData(platform, adId, packageName, appSize, appName, iconUrl, downloadUrl, videoUrl, videoHash);
    }


    /**
     * Both request methods are empty here and do nothing unless a subclass overrides them.
     */
    public void requestAd(String slotId, int index, boolean preload, boolean isSingle) {
    }


    public void requestTtAd(TTAdNative nativeAd, String slotId, int index, boolean preload, boolean isSingle) {
    }


}
