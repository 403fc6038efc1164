/*
 * Exposes native Android features to an H5 game page by registering named JsCallHandler objects on
 * one shared BridgeWebView. Each handler parses the JSON string the page sends and calls
 * LsManager, DownloadTask, WebAdManager, HttpClient or the Android Intent API. Replies travel two
 * ways. Most handlers first hand their BridgeMessage to CallbackDispatcher under the handler's
 * name and later answer through dispatch with that same name, while a few answer the received
 * message directly through dispatchTo. mWebView must be assigned before any registration method
 * runs, and the login handlers write GameConfig flags that the login flow then runs with.
 */
package com.dortetix.h5game.web;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.ui.UiConfig;
import app.ui.SplashOverlay;
import app.web.bridge.CallbackDispatcher;
import app.download.listener.DownloadCallback;
import app.download.listener.DownloadTask;
import app.game.web.core.BridgeMessage;
import app.game.web.core.BridgeWebView;
import app.game.web.core.JsCallHandler;
import app.config.GameConfig;
import app.config.LsManager;
import app.webad.WebAdManager;
import app.device.DeviceInfo;
import app.tracker.ToastLogger;
import app.net.HttpClient;
import app.report.ActionReporter;
import app.report.RequestUtil;

import com.dortetix.h5game.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS桥接类，负责处理H5与原生之间的通信
 * 提供各种原生功能的JS接口，如设备信息、震动、剪贴板、广告、下载等
 */
public class JSBridge {

    /**
     * Shared view on which every method below registers its handler. It is static and unset here,
     * so it has to be assigned before the first registration call, or that call throws a
     * NullPointerException.
     */
    public static BridgeWebView mWebView;

    /**
     * 注册JS接口 onNetObj，仅记录调用
     */
    public static void onNetObj() {
        // Only stores the callback under "onNetObj". The page gets no reply from this handler, so
        // any answer has to come from a dispatch under the same name.
        mWebView.registerHandler("onNetObj", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage function) {
                CallbackDispatcher.register("onNetObj", function);
            }

        });
    }


    /**
     * 注册JS接口 onShow，记录调用并输出日志
     */
    public static void onShow() {
        // Stores the callback under "onShow" and logs the raw payload at warning level. No reply
        // is sent from here.
        mWebView.registerHandler("onShow", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage function) {
                CallbackDispatcher.register("onShow", function);
                Log.w("onShow", data);
            }

        });
    }

    /**
     * 注册JS接口 onHide，仅记录调用
     */
    public static void onHide() {
        // Same as onNetObj: the callback is stored under "onHide" and nothing is answered here.
        mWebView.registerHandler("onHide", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage function) {
                CallbackDispatcher.register("onHide", function);
            }
        });
    }
/**
     * 获取设备信息
     * 注册JS接口 getDeviceInfo
     */
    public static void getDeviceInfo() {
        mWebView.registerHandler("getDeviceInfo", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage function) {
                // Registering before the LsManager call means the callback is already stored under
                // "getDeviceInfo" by the time a result is dispatched under that name.
                CallbackDispatcher.register("getDeviceInfo", function);
                Log.w("getDeviceInfo", data);
                // The raw payload string goes to LsManager unparsed, so its format is whatever
                // getDeviceInfo expects.
                LsManager.getInstance().getDeviceInfo(data);
            }
        });
    }

    /**
     * 开始震动（持续时间由 JSON 数据指定）
     * 注册JS接口 vibrateObj，用于触发设备震动
     */
    public static void vibrateObj() {
        mWebView.registerHandler("vibrateObj", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage function) {
                CallbackDispatcher.register("vibrateObj", function);
                try {
                    // "time" is required. A payload without it, or one that is not a JSON object,
                    // skips the vibration and replies with code -1 and the exception text.
                    JSONObject obj = new JSONObject(data);
                    int time = obj.getInt("time");
                    LsManager.getInstance().vibrate(time);
                } catch (JSONException e) {
                    CallbackDispatcher.dispatch("vibrateObj", -1, e.toString(), true);
                }
            }
        });
    }

    /**
     * 开始短震动
     * 注册JS接口 vibrateShort，用于触发设备短震动
     */
    public static void vibrateShort() {
        mWebView.registerHandler("vibrateShort", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage function) {
                // Short, long and cancel vibration ignore the payload entirely. They only store
                // the callback and call LsManager.
                CallbackDispatcher.register("vibrateShort", function);
                LsManager.getInstance().vibrateShort();
            }

        });
    }

    /**
     * 开始长震动
     * 注册JS接口 vibrateLong，用于触发设备长震动
     */
    public static void vibrateLong() {
        mWebView.registerHandler("vibrateLong", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage function) {
                CallbackDispatcher.register("vibrateLong", function);
                LsManager.getInstance().vibrateLong();
            }

        });
    }
/**
     * 取消震动
     * 注册JS接口 vibrateCancel，用于取消当前设备震动
     */
    public static void vibrateCancel() {
        mWebView.registerHandler("vibrateCancel", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage function) {
                CallbackDispatcher.register("vibrateCancel", function);
                LsManager.getInstance().cancelVibrate();
            }

        });
    }

    /**
     * 添加日历提醒
     * 注册JS接口 calendarObj，参数为标题、描述、时、分和提前分钟数
     */
    public static void calendarObj() {
        mWebView.registerHandler("calendarObj", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage function) {
                CallbackDispatcher.register("calendarObj", function);
                try {
                    // All five fields are required and are read in order, and the key is the
                    // lowercase "preminutes". The first missing or mistyped field aborts with code
                    // -1 before any reminder is added; for example,
                    // {"title":"t","description":"d","hour":8,"minutes":30} fails on "preminutes".
                    JSONObject obj = new JSONObject(data);
                    String title = obj.getString("title");
                    String description = obj.getString("description");
                    int hour = obj.getInt("hour");
                    int minutes = obj.getInt("minutes");
                    int preMinutes = obj.getInt("preminutes");
                    LsManager.getInstance().addCalendarReminder(title, description, hour, minutes, preMinutes);
                } catch (JSONException e) {
                    Log.w("信息错误", e.toString());
                    CallbackDispatcher.dispatch("calendarObj", -1, e.toString(), true);
                }
            }
        });
    }

    /**
     * 执行扫码操作
     * 注册JS接口 scanObj
     */
    public static void scanObj() {
        mWebView.registerHandler("scanObj", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage function) {
                CallbackDispatcher.register("scanObj", function);
                // The payload is ignored. A scan result can only reach the page through a dispatch
                // under "scanObj".
                LsManager.getInstance().scanQrCode();
            }
        });
    }

    /**
     * 注册JS接口 loginInfoObj
     */
    public static void loginInfoObj() {
        mWebView.registerHandler("loginInfoObj", new JsCallHandler() {


            @Override
            public void handle(String data, BridgeMessage function) {
                CallbackDispatcher.register("loginInfoObj", function);
                // The payload is ignored. This handler just stores the callback and asks LsManager
                // to report login info.
                LsManager.getInstance().reportLoginInfo();
            }
        });
    }

    /**
     * 检查并请求权限
     * 注册JS接口 permissionAlertObj，用于处理权限请求
     */
    public static void permissionAlertObj() {
        mWebView.registerHandler("permissionAlertObj", new JsCallHandler() {


            @Override
            public void handle(String data, BridgeMessage function) {
                CallbackDispatcher.register("permissionAlertObj", function);
                try {
                    JSONObject obj = new JSONObject(data);
                    // The permission type is taken verbatim from "param". A bad payload replies
                    // with code 0, unlike vibrateObj and calendarObj, which use -1.
                    String permissionType = obj.getString("param");

                    LsManager.getInstance().requestPermission(permissionType);

                } catch (JSONException e) {
                    Log.w("信息错误", e.toString());
                    CallbackDispatcher.dispatch("permissionAlertObj", 0, e.toString(), true);
                }
            }
        });
    }

    /**
     * 微信登录
     * 注册JS接口 wxLoginObj，用于启动微信登录流程
     */
    public static void wxLoginObj() {
        mWebView.registerHandler("wxLoginObj", new JsCallHandler() {


            @Override
            public void handle(String data, BridgeMessage function) {
                CallbackDispatcher.register("wxLoginObj", function);
                try {
                    // "reload" equal to 1 sets reloadOnLogin, and any other integer such as 0 or 2
                    // clears it. A missing field or an unparsable payload sets it, so {} behaves
                    // like {"reload":1}.
                    JSONObject obj = new JSONObject(data);
                    int reload = obj.getInt("reload");
                    if (reload == 1) {
                        GameConfig.reloadOnLogin = true;
                    } else {
                        GameConfig.reloadOnLogin = false;
                    }
                } catch (JSONException e) {
                    GameConfig.reloadOnLogin = true;
                }
                // loginType is set after the reload flag and before the login starts, so both
                // GameConfig fields are in place when loginWeChat runs. The value 0 marks WeChat
                // login here, while phoneLoginObj uses 1.
                GameConfig.loginType = 0;
                LsManager.getInstance().loginWeChat();
            }
        });
    }

    /**
     * 手机号登录
     * 注册JS接口 phoneLoginObj
     */
    public static void phoneLoginObj() {
        mWebView.registerHandler("phoneLoginObj", new JsCallHandler() {


            @Override
            public void handle(String data, BridgeMessage function) {
                CallbackDispatcher.register("phoneLoginObj", function);
                // Same reload rule as wxLoginObj: 1 or a parse failure sets reloadOnLogin, and any
                // other integer clears it.
                try {
                    JSONObject obj = new JSONObject(data);
                    int reload = obj.getInt("reload");
                    if (reload == 1) {
                        GameConfig.reloadOnLogin = true;
                    } else {
                        GameConfig.reloadOnLogin = false;
                    }
                } catch (JSONException e) {
                    GameConfig.reloadOnLogin = true;
                }
                // loginType 1 marks the SMS login path before showSmsLogin is called.
                GameConfig.loginType = 1;
                LsManager.getInstance().showSmsLogin();
            }
        });
    }

    /**
     * 退出登录
     * 注册JS接口 loginOutObj
     */
    public static void loginOutObj() {
        mWebView.registerHandler("loginOutObj", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage function) {
                CallbackDispatcher.register("loginOutObj", function);
                // Logout ignores the payload and, unlike the login handlers, leaves GameConfig
                // untouched.
                LsManager.getInstance().logout();
            }
        });
    }

    /**
     * 分享图片
     * 注册JS接口 shareImageObj，用于调用图片分享功能
     */
    public static void shareImageObj() {
        mWebView.registerHandler("shareImageObj", new JsCallHandler() {


            @Override
            public void handle(String data, BridgeMessage callback) {
                CallbackDispatcher.register("shareImageObj", callback);
                try {
                    // "param" must be a JSON array. When it is missing, the page shows a toast;
                    // when it is present but not an array, getJSONArray throws and the same toast
                    // appears. No dispatch is sent on either path.
                    JSONObject obj = new JSONObject(data);
                    JSONArray array = null;
                    if (obj.has("param")) {
                        array = obj.getJSONArray("param");
                    }

                    if (array == null) {
                        ToastLogger.showToast("分享信息参数错误，请检查param字段");
                    } else {
                        // The share text defaults to GameConfig.shareText and is replaced only
                        // when the payload carries "stitle".
                        String shareText = GameConfig.shareText;
                        if (obj.has("stitle")) {
                            shareText = obj.getString("stitle");
                        }
                        LsManager.getInstance().shareImage(array, shareText);
                    }
                } catch (JSONException e) {
                    ToastLogger.showToast("分享信息参数错误，请检查param字段");
                }
            }
        });
    }

    /**
     * 注册JS接口 showPtRewardVideoObj，参数为reportid和ptid
     */
    public static void showPtRewardVideoObj() {
        mWebView.registerHandler("showPtRewardVideoObj", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                CallbackDispatcher.register("showPtRewardVideoObj", callback);
                // Both values default to 0 and keep whatever was parsed before a failure, so
                // {"reportid":5,"ptid":"x"} leaves reportId at 5 and platform at 0.
                int platform = 0;
                int reportId = 0;
                try {
                    JSONObject obj = new JSONObject(data);
                    reportId = obj.has("reportid") ? obj.getInt("reportid") : 0;
                    platform = obj.has("ptid") ? obj.getInt("ptid") : 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A positive ptid plays one video for that platform with the report id. Otherwise
                // showPtRewardVideo receives the non-positive platform with fixed arguments 1 and
                // 0, and the report id is not passed on.
                if (platform > 0) {
                    LsManager.getInstance().playSingleVideo(platform, reportId);
                } else {
                    LsManager.getInstance().showPtRewardVideo(platform, 1, 0);
                }
            }
        });
    }

    /**
     * 注册JS接口 showRewardVideoObj，参数为reportid
     */
    public static void showRewardVideoObj() {
        mWebView.registerHandler("showRewardVideoObj", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                CallbackDispatcher.register("showRewardVideoObj", callback);
                int reportId = 0;
                try {
                    JSONObject obj = new JSONObject(data);
                    // A missing or invalid "reportid" leaves reportId at 0, and the reward video
                    // still starts.
                    reportId = obj.getInt("reportid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LsManager.getInstance().startRewardVideo(reportId);
            }
        });
    }

    /**
     * 显示信息流广告
     * 注册JS接口 showExpress
     */
    public static void showExpress() {
        mWebView.registerHandler("showExpress", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                CallbackDispatcher.register("showExpress", callback);
                try {
                    JSONObject obj = new JSONObject(data);
                    // "y" and "stageH" are read as integers and widened to float, so 300.7 arrives
                    // as 300f. Both are required, and a payload lacking either shows nothing and
                    // sends no reply.
                    float y = obj.getInt("y");

                    String style = "top";
                    if (obj.has("style")) {
                        style = obj.getString("style");
                    }

                    float stageHeight = obj.getInt("stageH");

                    // The defaults are style "top", flow index 1 and function id 0, so
                    // {"y":300,"stageH":1334} calls showExpress(300f, 1334f, "top", 1, 0).
                    int flowIndex = 1;
                    if (obj.has("type")) {
                        flowIndex = obj.getInt("type");
                    }

                    int funcId = 0;
                    if (obj.has("funid")) {
                        funcId = obj.getInt("funid");
                    }
                    LsManager.getInstance().showExpress(y, stageHeight, style, flowIndex, funcId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 隐藏信息流广告
     * 注册JS接口 hideExpress
     */
    public static void hideExpress() {
        mWebView.registerHandler("hideExpress", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                // No callback is registered, so this handler keeps nothing from its BridgeMessage
                // and sends no reply.
                LsManager.getInstance().hideExpress();
            }
        });
    }

    /**
     * 显示Banner广告
     * 注册JS接口 showBanner
     */
    public static void showBanner() {
        mWebView.registerHandler("showBanner", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                // showBanner stores its callback under its name, while hideBanner below stores
                // none.
                CallbackDispatcher.register("showBanner", callback);
                LsManager.getInstance().showBanner();
            }
        });
    }

    /**
     * 隐藏Banner广告
     * 注册JS接口 hideBanner
     */
    public static void hideBanner() {
        mWebView.registerHandler("hideBanner", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                // Like hideExpress, this ignores both the payload and the callback.
                LsManager.getInstance().hideBanner();
            }
        });
    }

    /**
     * 显示插屏广告
     * 注册JS接口 showInteraction，用于显示插屏广告
     */
    public static void showInteraction() {
        mWebView.registerHandler("showInteraction", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                CallbackDispatcher.register("showInteraction", callback);
                // The interstitial and full-screen video handlers likewise only store the callback
                // and start the ad, without reading the payload.
                LsManager.getInstance().showInteraction();
            }
        });
    }

    /**
     * 设置剪贴板数据
     * 注册JS接口 setClipboardData，用于将数据复制到剪贴板
     */
    public static void setClipboardData() {
        mWebView.registerHandler("setClipboardData", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                CallbackDispatcher.register("setClipboardData", callback);
                try {
                    JSONObject obj = new JSONObject(data);
                    // "param" is required. The page gets code 1 with "success" right after
                    // copyToClipboard returns, or code 0 with the exception text when the field is
                    // absent.
                    String event = obj.getString("param");
                    LsManager.getInstance().copyToClipboard(event);
                    CallbackDispatcher.dispatch("setClipboardData", 1, "success", true);
                } catch (JSONException e) {
                    Log.w("信息错误", e.toString());
                    CallbackDispatcher.dispatch("setClipboardData", 0, e.toString(), true);
                }
            }
        });
    }

    /**
     * 显示全屏视频广告
     * 注册JS接口 showFullScreenVideo
     */
    public static void showFullScreenVideo() {
        mWebView.registerHandler("showFullScreenVideo", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                CallbackDispatcher.register("showFullScreenVideo", callback);
                LsManager.getInstance().showFullScreenVideo();
            }
        });
    }

    /**
     * 清理缓存
     * 注册JS接口 cleanCacheObj
     */
    public static void cleanCacheObj() {
        mWebView.registerHandler("cleanCacheObj", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                CallbackDispatcher.register("cleanCacheObj", callback);
                // Both cache handlers ignore the payload. Any size or result can only reach the
                // page through a dispatch under the handler's name.
                LsManager.getInstance().cleanCache();
            }
        });
    }

    /**
     * 获取缓存大小
     * 注册JS接口 getCacheSizeObj，用于获取当前缓存大小
     */
    public static void getCacheSizeObj() {
        mWebView.registerHandler("getCacheSizeObj", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                CallbackDispatcher.register("getCacheSizeObj", callback);
                LsManager.getInstance().getCacheSize();
            }
        });
    }

    /**
     * 重新登录账号
     * 注册JS接口 reLogin，用于重新登录账号
     */
    public static void reLogin() {
        mWebView.registerHandler("reLogin", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                // reLogin and the two agreement handlers below ignore the payload and register no
                // callback, so they never answer the page.
                LsManager.getInstance().reLogin();
            }
        });
    }

    /**
     * 打开用户协议
     * 注册JS接口 openUserAgreement
     */
    public static void openUserAgreement() {
        mWebView.registerHandler("openUserAgreement", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                LsManager.getInstance().showUserAgreement();
            }
        });
    }

    /**
     * 打开隐私政策协议
     * 注册JS接口 openPrivacyAgreement
     */
    public static void openPrivacyAgreement() {
        mWebView.registerHandler("openPrivacyAgreement", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                LsManager.getInstance().showPrivacyPolicy();
            }
        });
    }

    /**
     * 注册JS接口 openWeb，参数为param
     */
    public static void openWeb() {
        mWebView.registerHandler("openWeb", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                // openWeb never registers its callback. Its only reply is a direct code 0 "fail:"
                // message when "param" is missing or the payload is not JSON.
                try {
                    JSONObject obj = new JSONObject(data);
                    String url = obj.getString("param");
                    LsManager.getInstance().showWebPage(url);

                } catch (JSONException e) {
                    CallbackDispatcher.dispatchTo(callback, 0, "fail:" + e.getMessage(), true);
                }
            }
        });
    }

    /**
     * 打开协议
     * 注册JS接口 openAgreement
     */
    public static void openAgreement() {
        mWebView.registerHandler("openAgreement", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                CallbackDispatcher.register("openAgreement", callback);
                // The handler's own name is what showAgreement receives as its argument.
                LsManager.getInstance().showAgreement("openAgreement");
            }
        });
    }

    /**
     * 用系统浏览器打开指定URL
     * 注册JS接口 openUrl
     */
    public static void openUrl() {
        mWebView.registerHandler("openUrl", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                // The outer catch covers a bad payload. The inner one covers any failure to build
                // or launch the VIEW intent, such as no installed activity able to handle the URI.
                // Both reply directly with code 0, and a successful launch sends no reply.
                try {
                    JSONObject obj = new JSONObject(data);
                    String url = obj.getString("param");
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        MainActivity.context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CallbackDispatcher.dispatchTo(callback, 0, "fail:" + e.getMessage(), true);
                    }

                } catch (JSONException e) {
                    CallbackDispatcher.dispatchTo(callback, 0, "fail:" + e.getMessage(), true);
                }
            }
        });
    }

    /**
     * 隐藏logo
     * 注册JS接口 hideLogo
     */
    public static void hideLogo() {
        mWebView.registerHandler("hideLogo", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                // The report check below runs before dismiss(true), so it sees the overlay state
                // as it was before this call dismisses it.
                LsManager.getInstance().hideLogo();
                // 首次关闭时上报
                if (SplashOverlay.logoView != null && !SplashOverlay.dismissed) {
                    ActionReporter.reportAction("100", "87");
                }
                // dismiss(true) runs on every call, whether or not a report was sent.
                SplashOverlay.dismiss(true);
            }
        });
    }

    /**
     * 下载文件
     * 注册JS接口 downFile，用于下载文件并支持进度回调
     */
    public static void downFile() {
        mWebView.registerHandler("downFile", new JsCallHandler() {

            @Override
            public void handle(String data, final BridgeMessage callback) {
                try {
                    // url, packageName and gameId are required and params is optional. A missing
                    // required field replies directly with code 0 and "fail:" plus the message,
                    // before any task lookup.
                    JSONObject obj = new JSONObject(data);
                    String url = obj.getString("url");
                    String packageName = obj.getString("packageName");
                    String params = "";
                    if (obj.has("params")) {
                        params = obj.getString("params");
                    }
                    final String gameId = obj.getString("gameId");

                    // A task already found under the same URL means no second task is built and no
                    // DownStart is reported.
                    DownloadTask task = DownloadTask.tasks.get(url);
                    if (task == null) {
                        ActionReporter.reportGameAction(ActionReporter.EntryPoint.MoreGame, ActionReporter.ActionType.DownStart, gameId);

                        // A one-element array holds the last send time because the anonymous
                        // listener can only capture effectively final locals. Starting it at
                        // creation time means the first progress message waits until more than 200
                        // ms after setup.
                        final long[] lastDispatchTime = {System.currentTimeMillis()};
                        DownloadTask newTask = new DownloadTask().setUrl(url);
                        // The package name is used as the task's save directory.
                        newTask.setSaveDir(packageName);
                        final String finalParams = params;
                        newTask.progressListener = new DownloadCallback() {
                            @Override
                            public void onProgress(long currentLocation, long fileSize) {
                                // With the last send at 1000 ms, progress at 1150 ms is dropped,
                                // while progress at 1250 ms is sent and becomes the new mark, so
                                // the next one needs a time above 1450 ms. Dropped updates are not
                                // queued.
                                long now = System.currentTimeMillis();
                                // 进度回调最多每200毫秒一次
                                if (now - lastDispatchTime[0] > 200) {
                                    lastDispatchTime[0] = now;
                                    // Progress messages pass false as the last argument, while
                                    // completion passes true like the one-shot replies elsewhere.
                                    // JSONObject.quote turns params into a JSON string literal, so
                                    // a value like a"b arrives as "a\"b".
                                    CallbackDispatcher.dispatchTo(callback, 1, "{\"currentLocation\":" + currentLocation + ",\"fileSize\":"
                                            + fileSize + ",\"params\":" + JSONObject.quote(finalParams) + "}", false);
                                }
                            }

                            @Override
                            public void onComplete(File downloadedFile) {
                                // Completion is not throttled. The page is told first, then the
                                // installer opens, then DownComplete and InstallStart are reported
                                // in that order.
                                CallbackDispatcher.dispatchTo(callback, 1, "{\"onComplete\":true,\"params\":" + JSONObject.quote(finalParams) + "}", true);
                                DownloadTask.openInstaller(downloadedFile);
                                ActionReporter.reportGameAction(ActionReporter.EntryPoint.MoreGame, ActionReporter.ActionType.DownComplete, gameId);
                                ActionReporter.reportGameAction(ActionReporter.EntryPoint.MoreGame, ActionReporter.ActionType.InstallStart, gameId);
                            }
                        };
                        newTask.start();
                    } else {
                        // The running download answers its first caller; this one hears that it runs.
                        CallbackDispatcher.dispatchTo(callback, 0, "fail:downloading", true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallbackDispatcher.dispatchTo(callback, 0, "fail:" + e.getMessage(), true);
                }
            }
        });
    }

    /**
     * 安装APK文件
     * 注册JS接口 installFile，用于安装已下载的APK文件
     */
    public static void installFile() {
        mWebView.registerHandler("installFile", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage function) {
                CallbackDispatcher.register("installFile", function);
                try {
                    JSONObject obj = new JSONObject(data);
                    // apkName and gameId are both read before installApk, so a missing gameId
                    // stops the install too. The success reply is sent once installApk returns,
                    // before InstallStart is reported.
                    String apkName = obj.getString("apkName");
                    final String id = obj.getString("gameId");
                    DownloadTask.installApk(apkName);
                    CallbackDispatcher.dispatch("installFile", 1, "success", true);
                    ActionReporter.reportGameAction(ActionReporter.EntryPoint.MoreGame, ActionReporter.ActionType.InstallStart, id);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallbackDispatcher.dispatch("installFile", 0, "fail: " + e.getMessage(), true);
                }
            }
        });
    }

    /**
     * 打开文件（启动已安装的应用或安装APK）
     * 注册JS接口 openFile，用于打开已安装的应用或安装APK文件
     */
    public static void openFile() {
        mWebView.registerHandler("openFile", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage function) {
                CallbackDispatcher.register("openFile", function);
                try {
                    JSONObject obj = new JSONObject(data);
                    final String packageName = obj.getString("packageName");
                    final String apkName = obj.getString("apkName");
                    final String id = obj.getString("gameId");

                    // If the package is installed, its launch intent is started when it has one,
                    // and the reply says "install" either way. If it is not installed, the APK
                    // goes to installApk and the reply says "success". The Open report is sent on
                    // both paths.
                    if (DownloadTask.isInstalled(packageName)) {
                        Intent intent = MainActivity.context.getPackageManager().getLaunchIntentForPackage(packageName);
                        if (intent != null) {
                            MainActivity.context.startActivity(intent);
                        }
                        CallbackDispatcher.dispatch("openFile", 1, "install", true);
                    } else {
                        DownloadTask.installApk(apkName);
                        CallbackDispatcher.dispatch("openFile", 1, "success", true);
                    }
                    ActionReporter.reportGameAction(ActionReporter.EntryPoint.MoreGame, ActionReporter.ActionType.Open, id);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallbackDispatcher.dispatch("openFile", 0, "fail: " + e.getMessage(), true);
                }
            }
        });
    }


    /** 检查指定应用是否已安装 */
    public static void isFileInstall() {
        mWebView.registerHandler("isFileInstall", new JsCallHandler() {
            @Override
            public void handle(String data, BridgeMessage function) {
                CallbackDispatcher.register("isFileInstall", function);
                try {
                    JSONObject obj = new JSONObject(data);
                    // A missing "packageName" gets its own reply with code -1 and returns early.
                    // Otherwise the reply is code 1 with 1 for installed or 0 for not installed.
                    if (!obj.has("packageName")) {
                        CallbackDispatcher.dispatch("isFileInstall", -1, "缺少字段：packageName", true);
                        return;
                    }
                    boolean installed = DownloadTask.isInstalled(obj.getString("packageName"));
                    CallbackDispatcher.dispatch("isFileInstall", 1, installed ? 1 : 0, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallbackDispatcher.dispatch("isFileInstall", 0, "fail: " + e.getMessage(), true);
                }
            }
        });
    }

    /**
     * 检查文件是否存在
     * 注册JS接口 isFileExists：0 不存在，1 已下载完成，2 存在临时进度文件
     */
    public static void isFileExists() {
        mWebView.registerHandler("isFileExists", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage function) {
                CallbackDispatcher.register("isFileExists", function);
                try {
                    JSONObject obj = new JSONObject(data);
                    if (!obj.has("apkName")) {
                        CallbackDispatcher.dispatch("isFileExists", -1, "缺少字段：apkName", true);
                        return;
                    }
                    String fileName = obj.getString("apkName");
                    // The APK path joins apkDownloadDir and the name directly, while the temp path
                    // adds separators. So for a.apk, the temp file is apkDownloadDir +
                    // "/temp/a.apk.properties".
                    File apkFile = new File(UiConfig.apkDownloadDir + fileName);
                    // An absent APK gives 0 even if a temp file exists. An APK with no temp file
                    // gives 1, and both present gives 2.
                    int status = 0;
                    if (apkFile.exists()) {
                        String tempPath = UiConfig.apkDownloadDir + File.separator + "temp" + File.separator + fileName + ".properties";
                        status = !new File(tempPath).exists() ? 1 : 2;
                    }
                    CallbackDispatcher.dispatch("isFileExists", 1, status, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallbackDispatcher.dispatch("isFileExists", 0, "fail: " + e.getMessage(), true);
                }
            }
        });
    }

    /** 记录JS错误到统计日志 */
    public static void jserror() {
        mWebView.registerHandler("jserror", new JsCallHandler() {


            @Override
            public void handle(String data, BridgeMessage callback) {
                // One exact syntax-error message is kept out of reportLog. Every message, that one
                // included, is still logged with the "errj:" prefix.
                if (!data.equals("Uncaught SyntaxError: Unexpected end of input\nSyntaxError: Unexpected end of input")) {
                    LsManager.getInstance().reportLog(data);
                }
                ToastLogger.logWarning("errj:" + data);
            }
        });
    }

    /**
     * 获取微信安装状态
     * 注册JS接口 getWeChatState，用于获取微信安装状态
     */
    public static void getWeChatState() {
        mWebView.registerHandler("getWeChatState", new JsCallHandler() {


            @Override
            public void handle(String data, BridgeMessage callback) {
                // Replies directly with code 1 and the boolean, without registering the callback.
                boolean state = DeviceInfo.isWeChatInstalled();
                Log.w("getWeChatState：", "" + state);
                CallbackDispatcher.dispatchTo(callback, 1, state, true);
            }
        });
    }

    /**
     * 统计事件上报
     * 注册JS接口 umCalSend
     */
    public static void umCalSend() {
        mWebView.registerHandler("umCalSend", new JsCallHandler() {


            @Override
            public void handle(String data, BridgeMessage callback) {
                try {
                    // "param" is passed to trackEvent as a string. A bad payload is only printed,
                    // and the page gets no reply either way.
                    JSONObject jobJSONObject = new JSONObject(data);
                    String paramString = jobJSONObject.getString("param");
                    LsManager.getInstance().trackEvent(paramString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取版本号
     * 注册JS接口 getVersion，回调应用版本号和robust补丁版本
     */
    public static void getVersion() {
        mWebView.registerHandler("getVersion", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                // The reply is built by hand, with the version code unquoted and the patch version
                // quoted. So version code 12 with patch "3" gives {"ver":12,"robust":"3"}.
                CallbackDispatcher.dispatchTo(callback, 1, "{\"ver\":" + DeviceInfo.getVersionCode(MainActivity.context)
                        + ",\"robust\":\"" + UiConfig.patchVersion + "\"}", true);
            }
        });
    }

    /**
     * 显示网页广告
     * 注册JS接口 openWebAd，参数closeDelayTime为关闭按钮延迟时间
     */
    public static void openWebAd() {
        mWebView.registerHandler("openWebAd", new JsCallHandler() {

            @Override
            public void handle(String data, BridgeMessage callback) {
                CallbackDispatcher.register("openWebAd", callback);
                // closeDelayTime becomes 0 when the field is missing or the payload does not
                // parse, so the web ad is shown on every call.
                int closeDelayTime;
                try {
                    JSONObject obj = new JSONObject(data);
                    if (obj.has("closeDelayTime")) {
                        closeDelayTime = obj.getInt("closeDelayTime");
                    } else {
                        closeDelayTime = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    closeDelayTime = 0;
                }
                WebAdManager.showWebAd(closeDelayTime);
            }
        });
    }

    /** 组装参数并在子线程中发起POST请求，结果回调给H5 */
    public static void mggfPost() {
        mWebView.registerHandler("mggfPost", new JsCallHandler() {


            @Override
            public void handle(String data, BridgeMessage callback) {

                CallbackDispatcher.register("mggfPost", callback);
                try {
                    // Every key of "params" becomes a request parameter with its value read as a
                    // string, so {"params":{"a":1}} adds key a with value "1". Key order follows
                    // the JSONObject's iteration.
                    ArrayList<String> params = new ArrayList<String>();

                    JSONObject jobJSONObject = new JSONObject(data);
                    JSONObject jsonObject = jobJSONObject.getJSONObject("params");
                    Iterator iterator = jsonObject.keys();
                    String key = null;
                    String value = null;
                    while (iterator.hasNext()) {
                        key = iterator.next().toString();
                        value = jsonObject.getString(key);
                        RequestUtil.addParam(key, value, params);
                    }

                    // needTime and needSign are optional and count only when true. Signing runs
                    // after the timestamp step on the same list, so a requested timestamp is among
                    // the parameters signParams receives.
                    if (jobJSONObject.has("needTime") && jobJSONObject.getBoolean("needTime")) {
                        RequestUtil.addTimestamp(params);
                    }

                    if (jobJSONObject.has("needSign") && jobJSONObject.getBoolean("needSign")) {
                        RequestUtil.signParams(params);
                    }

                    // "mggfCmd" is read after the body is built. If it is missing, the
                    // JSONException reply is sent and no request starts.
                    final String body = RequestUtil.buildQuery(params);
                    final String cmd = jobJSONObject.getString("mggfCmd");

                    // The POST runs on a new thread, so handle returns without waiting on the
                    // network. Whatever HttpClient.post returns is dispatched under "mggfPost"
                    // with code 1 from that thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String result = HttpClient.post(cmd, body, "utf-8");
                            CallbackDispatcher.dispatch("mggfPost", 1, result, true);
                        }
                    }).start();
                } catch (JSONException e) {
                    e.printStackTrace();
                    CallbackDispatcher.dispatch("mggfPost", 0, "error: " + e.toString(), true);
                }
            }
        });
    }

}
