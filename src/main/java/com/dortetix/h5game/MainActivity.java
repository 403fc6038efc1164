/*
 * Hosts a web-view game and drives its startup from network events. onCreate sets up debug and
 * cache paths, blocks until the patch-update thread releases its latch, sets full-screen and notch
 * handling, lays a splash overlay with progress on top, and registers a connectivity receiver.
 * Each network change runs onNetworkChanged, which gates startup in order: privacy consent, then
 * one permission hand-off, then network presence, and finally initGame, which sets loadStage to 1
 * and starts the analytics, share and captcha services. The static startGame later loads the
 * function list and the index page, and notifyLoadStage2 moves to the last stage. The static
 * context and activity fields let static entry points reach the live instance.
 */
package com.dortetix.h5game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.ui.ProgressRunnable;
import app.ui.SplashOverlay;
import app.ui.UiConfig;
import app.download.listener.ApkUpdateHelper;
import app.download.listener.DownloadTask;
import app.patch.update.PatchUpdater;
import app.web.bridge.CallbackDispatcher;
import app.web.bridge.WebHost;
import app.config.GameConfig;
import app.config.LsManager;
import app.device.ActivityHolder;
import app.device.DeviceInfo;
import app.net.ConnectivityReceiver;
import app.net.HttpClient;
import app.calendar.PermissionManager;
import app.report.ActionReporter;
import app.report.CaptchaVerifier;
import app.report.FuncConfig;
import app.report.FuncListLoader;
import app.report.RequestUtil;
import app.share.AppConfig;
import app.share.WxShare;
import app.tracker.ActiveTracker;
import app.tracker.ToastLogger;
import app.dialog.PermissionDialog;
import lib.screen.notch.NotchCallback;
import lib.screen.notch.args.NotchProperty;
import lib.screen.notch.args.NotchScreenType;
import lib.screen.notch.core.NotchFactory;
import lib.screen.notch.core.NotchHelper;
import lib.screen.notch.core.NotchRunnable;
import lib.screen.notch.core.NotchScreen;
import lib.screen.notch.core.OnNotchCallBack;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

@SuppressLint("SetJavaScriptEnabled")
public class MainActivity extends AppCompatActivity implements ConnectivityReceiver.NetworkListener {
    /**
     * Set in onCreate and cast to Activity by startGame, SplashOverlay setup and
     * startNetworkRefresh, so those calls need onCreate to have run first.
     */
    public static Context context;
    /**
     * Set only by startGame and kept in a static, so it outlives a recreated activity in the same
     * process; it gates the analytics pause and resume calls and the early index reload in
     * onCreate.
     */
    public static boolean gameStarted;
    /**
     * Shared redirect that each PatchProxy guard in this class checks; when the guard reports the
     * call as supported, the method returns before its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Startup stage read by onNetworkChanged: 0 before initGame gets past its network check, 1
     * after it, 2 after notifyLoadStage2.
     */
    public int loadStage = 0;
    /**
     * Makes the first network event after consent do nothing but start PermissionManager; later
     * events go on to the network checks.
     */
    public boolean phonePermissionAsked = false;
    /**
     * Set by a granted request 1024 or by onPermissionsGranted; at stage 0 it decides between
     * initGame and asking for permissions again.
     */
    public boolean permissionsGranted = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so its life matches this activity.
     */
    public ConnectivityReceiver networkReceiver;
    /**
     * At most one dialog exists: showNetworkDialog returns early while this is non-null, and both
     * buttons and a returning network clear it.
     */
    public AlertDialog networkDialog; // 网络连接状态弹窗
    /**
     * True between a first back press and the reset message posted 2000 ms later; a second press
     * while it is true exits the process.
     */
    public boolean backPressedOnce = false;
    /**
     * The Handler is built with no looper argument, so it takes the looper of the thread that
     * creates the activity, and messages run on that thread.
     */
    public Handler exitHandler = new Handler() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override // android.os.Handler
        public void handleMessage(Message message) {
            if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 57, new Class[]{Message.class}, Void.TYPE).isSupported) {
                return;
            }
            // onKeyDown sends only what == 1, after a 2000 ms delay, to end the double-press
            // window; any other message is ignored.
            switch (message.what) {
                case 1:
                    MainActivity.this.backPressedOnce = false;
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Same object as context, typed as the listener, so startNetworkRefresh can feed a network
     * state back into onNetworkChanged.
     */
    public static ConnectivityReceiver.NetworkListener activity;

    /**
     * Static entry point that marks the game as started and does the rest on the UI thread through
     * the stored context; it needs onCreate to have set context.
     */
    public static void startGame() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, 39, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        gameStarted = true;
        if (!DeviceInfo.isWeChatInstalled()) {
            ActionReporter.reportAction("100", "70");
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            // Web view and dialog work has to run on the UI thread, so these steps are posted
            // there rather than run on the caller's thread.
            @Override // java.lang.Runnable
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 56, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // Once debuggable is true it is never cleared here. Otherwise it follows
                // testChannel, which initGame sets when the product id equals "9999".
                if (!UiConfig.debuggable) {
                    UiConfig.debuggable = GameConfig.testChannel;
                }
                // debug模式进行优化配置
                if (UiConfig.debuggable) {
                    // In debug mode the page URL is replaced by the fixed debug address before the
                    // index page is loaded below.
                    UiConfig.baseUrl = "https://cdn.game.example/mobilegame/273/h5/index.html";
                    // getInstance may return null; content debugging is turned on only when an
                    // instance exists and its own redirect does not take the call.
                    WebHost host = WebHost.getInstance();
                    if (host != null && !PatchProxy.proxy(new Object[]{new Byte((byte) 1)}, host, WebHost.changeQuickRedirect,
                            false, 239, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
                        // 开启调试功能
                        WebView.setWebContentsDebuggingEnabled(true);
                    }
                }

                // 拉取功能列表
                if (!PatchProxy.proxy(new Object[0], null, FuncConfig.changeQuickRedirect, true, 746, new Class[0], Void.TYPE).isSupported) {
                    // The token is read from AppConfig; when it is missing or empty the function
                    // list is skipped with a warning, and page loading still goes on.
                    String token = AppConfig.getInstance().getString("device_register_token");
                    if (TextUtils.isEmpty(token)) {
                        Log.w("output", "funlist token err");
                    } else {
                        // The query carries game_id 273, the token, the product id and the
                        // sub-channel; FuncListLoader runs on its own thread, so the request never
                        // blocks the UI thread.
                        ArrayList<String> params = new ArrayList<>();
                        RequestUtil.addParam("game_id", "" + 273, params);
                        RequestUtil.addParam("token", token, params);
                        RequestUtil.addParam("channel_id", AppConfig.getInstance().getProductId(), params);
                        RequestUtil.addParam("channel_sub", AppConfig.getInstance().getSubChannel(), params);
                        String query = RequestUtil.buildQuery(params);
                        new Thread(new FuncListLoader(query)).start();
                    }
                }

                // Runs right after the list thread starts, so the page load does not wait for the
                // function list.
                WebHost.loadIndexUrl();

                ApkUpdateHelper.getInstance().checkUpdate();
            }
        });
    }

    /**
     * Called for each connectivity change and, through startNetworkRefresh, after consent; a type
     * of -1 means no network, and initGame tests for the same value.
     */
    @Override
    public void onNetworkChanged(int networkType) {
        if (PatchProxy.proxy(new Object[]{new Integer(networkType)}, this, changeQuickRedirect, false, 48, new Class[]{Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // 记录网络类型
        AppConfig.getInstance().putInt("curnetwork", networkType);
        // The type is saved first so initGame can see it. Without consent the dialog is shown and
        // the call stops; startNetworkRefresh runs this again once consent is given.
        if (GameConfig.askConsentFirst && !AppConfig.getInstance().getBoolean("yxsy")) {
            PermissionDialog.getInstance().show();
            return;
        }
        // The first pass after consent only starts PermissionManager and returns. An open network
        // dialog is left in place, and the network checks wait for the next event.
        if (!this.phonePermissionAsked) {
            this.phonePermissionAsked = true;
            PermissionManager.getInstance().init(this);
            return;
        }
        // Any type of 0 or above counts as connected. Example: at stage 0, type 1 and permissions
        // granted, the dialog is closed and initGame runs.
        if (networkType > -1) {
            if (this.networkDialog != null) {
                this.networkDialog.dismiss();
                this.networkDialog = null;
            }
            if (this.loadStage == 0) {
                if (this.permissionsGranted) {
                    initGame();
                } else {
                    PermissionManager.getInstance().init(this);
                }
            } else if (this.loadStage == 1) {
                // At stage 1 initGame has already run; a passed captcha runs initGame again,
                // otherwise the page is reloaded.
                if (CaptchaVerifier.verified) {
                    initGame();
                } else {
                    WebHost.reloadPage();
                }
            }
        } else if (this.loadStage == 1) {
            // The loss dialog is shown only at stage 1; at stages 0 and 2 a lost network shows
            // nothing.
            showNetworkDialog(this);
        }
        // From stage 2 on, every change is reported to LsManager, whether or not a network is
        // present.
        if (this.loadStage > 1) {
            LsManager.getInstance().reportNetwork();
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle bundle) {
        if (PatchProxy.proxy(new Object[]{bundle}, this, changeQuickRedirect, false, 35, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        // The steps below run after the latch wait further down only if they come after it; the
        // window setup here always runs first.
        super.onCreate(bundle);
        getWindow().setBackgroundDrawable(null);
        // requestFeature must come before setContentView, or the platform throws, so the order of
        // these lines matters.
        getWindow().requestFeature(1);
        getWindow().setFlags(1024, 1024);
        setContentView(R.layout.activity_main);
        // The statics are set before the setup blocks below, because those blocks read context.
        context = this;
        activity = this;

        // 初始化调试地址与本地目录
        if (!PatchProxy.proxy(new Object[0], null, UiConfig.changeQuickRedirect, true, 11, new Class[0], Void.TYPE).isSupported) {
            // The whole setup block is guarded by UiConfig's redirect, and the debug flag has its
            // own nested redirect; if reading ApplicationInfo throws, the app is treated as not
            // debuggable.
            Context ctx = context;
            PatchProxyResult result = PatchProxy.proxy(new Object[]{ctx}, null, UiConfig.changeQuickRedirect, true, 12,
                    new Class[]{Context.class}, Boolean.TYPE);
            boolean debuggable;
            if (result.isSupported) {
                debuggable = (Boolean) result.result;
            } else {
                try {
                    // ApplicationInfo.FLAG_DEBUGGABLE
                    if ((ctx.getApplicationInfo().flags & 2) != 0) {
                        debuggable = true;
                    } else {
                        debuggable = false;
                    }
                } catch (Exception e) {
                    debuggable = false;
                }
            }
            // The literal is never empty, so only the debuggable result decides this branch.
            if (debuggable && !TextUtils.isEmpty("https://cdn.game.example/mobilegame/273/h5/index.html")) {
                UiConfig.debuggable = true;
                UiConfig.baseUrl = "https://cdn.game.example/mobilegame/273/h5/index.html";
                String[] parts = UiConfig.baseUrl.split("/");
                UiConfig.basePath = "/";
                int last = parts.length - 1;
                for (int index = 3; index < last; index++) {
                    UiConfig.basePath = UiConfig.basePath + parts[index] + "/";
                }
                UiConfig.origin = parts[0] + "//" + parts[2];
            }
            // cacheDirCreated becomes true only when the directory had to be made now, for example
            // on a first launch or after app data was cleared.
            UiConfig.resCacheDir = context.getFilesDir() + File.separator + "resCache" + File.separator;
            File resCache = new File(UiConfig.resCacheDir);
            if (!resCache.exists()) {
                resCache.mkdirs();
                UiConfig.cacheDirCreated = true;
            }
            UiConfig.robustDir = context.getFilesDir() + File.separator + "robust" + File.separator;
            File robust = new File(UiConfig.robustDir);
            if (!robust.exists()) {
                robust.mkdirs();
            }
            // The APK download folder sits under the external cache, unlike the other two folders,
            // which sit under internal files.
            UiConfig.apkDownloadDir = context.getExternalCacheDir() + File.separator + "apkDownload" + File.separator;
            File apkDownload = new File(UiConfig.apkDownloadDir);
            if (!apkDownload.exists()) {
                apkDownload.mkdirs();
            }
        }

        // 等待热修复补丁加载完成
        PatchUpdater patcher = new PatchUpdater();
        if (!PatchProxy.proxy(new Object[0], patcher, PatchUpdater.changeQuickRedirect, false, 94, new Class[0], Void.TYPE).isSupported) {
            // The latch starts at one, and onCreate blocks the main thread here until it is
            // counted down. An interrupt only prints the trace and lets onCreate go on.
            patcher.latch = new CountDownLatch(1);
            new Thread(patcher.new UpdateTask(patcher)).start();
            try {
                patcher.latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // The game id is set after the patch wait, and before anything below that reports it.
        GameConfig.gameId = "" + 273;
        // A patch version loaded during the wait becomes the current one and is saved as
        // "patchVer"; an empty value leaves both unchanged.
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 37, new Class[0], Void.TYPE).isSupported
                && !TextUtils.isEmpty(UiConfig.loadedPatchVersion)) {
            UiConfig.patchVersion = UiConfig.loadedPatchVersion;
            AppConfig.getInstance().putString("patchVer", UiConfig.patchVersion);
        }
        // A second update check runs in the background when patchFlag is 1 and a URL is set;
        // unlike the first one, nothing waits for it.
        if (UiConfig.patchFlag == 1 && !TextUtils.isEmpty(UiConfig.patchUrl)) {
            new Thread(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override // java.lang.Runnable
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 54, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    PatchUpdater.checkForUpdate();
                }
            }).start();
        }

        // 全面屏的适配
        NotchScreenType screenType = NotchScreenType.FULL_SCREEN;
        // The notch height is saved only when the device reports a notch; initGame reads
        // "notchHeight" to move the debug text down.
        OnNotchCallBack notchCallBack = new OnNotchCallBack() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onNotchReady(NotchProperty property) {
                if (PatchProxy.proxy(new Object[]{property}, this, changeQuickRedirect, false, 55,
                        new Class[]{NotchProperty.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (property.notchEnabled) {
                    AppConfig.getInstance().putInt("notchHeight", property.notchHeight);
                }
            }
        };
        // Before API 26 none of the notch or status-bar handling below is applied.
        if (Build.VERSION.SDK_INT >= 26) {
            // screenType is fixed to FULL_SCREEN, so applyFullScreen runs and only the first
            // branch below is taken.
            if (screenType != NotchScreenType.CUSTOM) {
                ((NotchHelper) NotchFactory.getInstance().getNotchScreen()).applyFullScreen(this, true);
            }
            if (screenType == NotchScreenType.FULL_SCREEN) {
                getWindow().addFlags(1024);
                getWindow().getDecorView().setSystemUiVisibility(1028);
            } else if (screenType == NotchScreenType.TRANSLUCENT) {
                getWindow().addFlags(Integer.MIN_VALUE);
                getWindow().clearFlags(67108864);
                getWindow().addFlags(134217728);
                getWindow().setStatusBarColor(0);
            }
            NotchScreen notchScreen = NotchFactory.getInstance().getNotchScreen();
            NotchCallback notchCallback = new NotchCallback(this, notchCallBack);
            NotchHelper notchHelper = (NotchHelper) notchScreen;
            // Each onCreate starts from a fresh NotchProperty carrying the manufacturer, so no
            // values from an earlier activity are reused.
            if (notchHelper.property != null) {
                notchHelper.property = null;
            }
            notchHelper.property = new NotchProperty();
            notchHelper.property.manufacturer = Build.MANUFACTURER;
            // Posting to the decor view puts the notch measurement in its message queue, after the
            // setup that onCreate has already queued.
            getWindow().getDecorView().post(new NotchRunnable(notchHelper, this, notchCallback));
        }

        // 启动页面及进度条
        if (!PatchProxy.proxy(new Object[0], null, SplashOverlay.changeQuickRedirect, true, 21, new Class[0], Void.TYPE).isSupported) {
            // SplashOverlay's statics are reset for this activity; the overlay fills the parent
            // and is added on top of the main layout.
            SplashOverlay.loaded = false;
            Activity hostActivity = (Activity) context;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            SplashOverlay.rootView = LayoutInflater.from(hostActivity).inflate(2131427356, null);
            hostActivity.addContentView(SplashOverlay.rootView, params);
            SplashOverlay.logoView = (ImageView) hostActivity.findViewById(2131230918);
            SplashOverlay.progressBar = (ProgressBar) hostActivity.findViewById(2131231117);
            SplashOverlay.progressBar.setProgress(0);
            SplashOverlay.setStatusVisible(false);
            // The progress thread starts before startProgress, and initGame calls startProgress
            // again with the same value once loading begins.
            new Thread(new ProgressRunnable()).start();
            SplashOverlay.startProgress(10000);
        }

        // ActivityHolder gets the same instance, for code that reaches the activity through it.
        ActivityHolder.activity = this;

        // 监听网络状态
        this.networkReceiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Registered after the splash is in place; onDestroy unregisters it, and each broadcast
        // leads to onNetworkChanged.
        registerReceiver(this.networkReceiver, intentFilter);

        // When a recreated activity finds the game already started, it loads the index at once
        // rather than waiting for startGame.
        if (gameStarted) {
            WebHost.loadIndexUrl();
        }

    }

    @Override
    public AssetManager getAssets() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 53, new Class[0], AssetManager.class);
        if (result.isSupported) {
            return (AssetManager) result.result;
        }
        // Unless a patch returns its own manager, assets come from this activity's resources.
        return getResources().getAssets();
    }

    @Override // android.app.Activity
    public void onAttachedToWindow() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 36, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onAttachedToWindow();
        // 保持屏幕常亮
        getWindow().addFlags(128);
    }

    @Override // android.app.Activity
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (PatchProxy.proxy(new Object[]{new Byte(isInMultiWindowMode ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 52,
                new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only leaving multi-window mode reloads the page; entering it leaves the page as it is.
        if (!isInMultiWindowMode) {
            WebHost.getInstance();
            WebHost.reloadPage();
        }
    }

    @Override // android.app.Activity
    public void onResume() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 43, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onResume();
        // Analytics pause and resume are paired, and they run only after startGame and only when
        // an analytics key is set.
        if (gameStarted && !TextUtils.isEmpty(GameConfig.analyticsKey)) {
            MobclickAgent.onResume(context);
        }
        // The system UI flags are set again on every resume, so each return to the activity hides
        // the bars again.
        hideSystemUi();
    }

    @Override // android.app.Activity
    public void onPause() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 42, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onPause();
        if (gameStarted && !TextUtils.isEmpty(GameConfig.analyticsKey)) {
            MobclickAgent.onPause(context);
        }
    }

    @Override // android.app.Activity
    public void onDestroy() {
        // The network receiver registered in onCreate goes with this activity.
        unregisterReceiver(this.networkReceiver);
        super.onDestroy();
    }

    /**
     * Shows the network-loss dialog using the given context. "Yes" opens network settings and "No"
     * ends the process; both clear networkDialog so a later loss can show a new one.
     */
    public void showNetworkDialog(final Context context) {
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 49, new Class[]{Context.class}, Void.TYPE).isSupported || this.networkDialog != null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("连接失败，请检查网络").setMessage("是否对网络进行设置?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int which) {
                if (PatchProxy.proxy(new Object[]{dialogInterface, new Integer(which)}, this, changeQuickRedirect, false, 59, new Class[]{DialogInterface.class, Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                Intent intent;
                try {
                    // Build.VERSION.SDK is parsed as text: above 10 the Wi-Fi settings action is
                    // used, otherwise the wireless settings screen is named directly.
                    if (Integer.valueOf(Build.VERSION.SDK).intValue() > 10) {
                        intent = new Intent("android.settings.WIFI_SETTINGS");
                    } else {
                        intent = new Intent();
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.WirelessSettings"));
                        intent.setAction("android.intent.action.VIEW");
                    }
                    ((Activity) context).startActivityForResult(intent, 10000);
                } catch (Exception e) {
                    // A parse or launch failure is only printed; the field below is still cleared,
                    // so the dialog can appear again.
                    e.printStackTrace();
                }
                // Request code 10000 has no case in onActivityResult; connectivity after the user
                // returns is picked up by the receiver instead.
                MainActivity.this.networkDialog = null;
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int which) {
                if (PatchProxy.proxy(new Object[]{dialogInterface, new Integer(which)}, this, changeQuickRedirect, false, 60, new Class[]{DialogInterface.class, Integer.TYPE}, Void.TYPE).isSupported) {
                    return;
                }
                MainActivity.this.networkDialog = null;
                dialogInterface.cancel();
                ((Activity) context).finish();
                // The process is ended right after finish, so all static state starts fresh on the
                // next launch.
                System.exit(0);
            }
        });
        this.networkDialog = builder.create();
        // A touch outside the dialog does not dismiss it; the user has to pick a button.
        this.networkDialog.setCanceledOnTouchOutside(false);
        this.networkDialog.show();
    }

    // 隐藏系统UI
    public void hideSystemUi() {
        // Called on every resume to apply the fixed set of system UI visibility flags.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 46, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        getWindow().getDecorView().setSystemUiVisibility(5126);
    }

    @Override // android.app.Activity
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (PatchProxy.proxy(new Object[]{new Integer(requestCode), new Integer(resultCode), intent}, this, changeQuickRedirect, false, 40, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        // Requests 2025 and 2026 go to PermissionManager, 2027 carries a scan result, and every
        // code still reaches super below.
        switch (requestCode) {
            case 2025:
            case 2026:
                PermissionManager.getInstance().onPermissionResult(requestCode);
                break;
            case 2027:
                // 扫码结果回传给页面
                if (PatchProxy.proxy(new Object[]{new Integer(resultCode), intent}, null, ActivityHolder.changeQuickRedirect, true,
                        662, new Class[]{Integer.TYPE, Intent.class}, Void.TYPE).isSupported) {
                    break;
                }
                if (intent != null) {
                    // The "codedContent" extra is stored and sent to the page with status 1; a
                    // missing extra is still sent, as a null.
                    ActivityHolder.scanResult = intent.getStringExtra("codedContent");
                    CallbackDispatcher.dispatch("scanObj", 1, ActivityHolder.scanResult, true);
                    break;
                }
                // A null intent, for example when the scan screen was left without a result, sends
                // status 0 with a message.
                CallbackDispatcher.dispatch("scanObj", 0, "没有扫描到二维码", true);
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Handles requests 1024 (start permissions), 1025 (calendar) and 1026 (camera). Results are
     * first counted, then each request code decides what to do.
     */
    @Override // android.app.Activity, androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int index = 0;
        if (PatchProxy.proxy(new Object[]{new Integer(requestCode), permissions, grantResults}, this, changeQuickRedirect, false, 41, new Class[]{Integer.TYPE, String[].class, int[].class}, Void.TYPE).isSupported) {
            return;
        }
        String deniedPermission = null;
        String[] deniedPermissions = new String[4];
        int grantedCount;
        // A result of 0 counts as granted; each denial is stored at its own index and also kept as
        // the last denied name. Example: results {0, -1} for [A, B] give a count of 1,
        // deniedPermission B and deniedPermissions[1] = B.
        if (grantResults != null && grantResults.length > 0) {
            deniedPermission = null;
            grantedCount = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == 0) {
                    grantedCount++;
                } else {
                    deniedPermission = permissions[i];
                    deniedPermissions[i] = deniedPermission;
                }
            }
        } else {
            grantedCount = 0;
        }
        switch (requestCode) {
            // A permission denied for good counts as granted, so the game still starts without it.
            // Example: A granted and B denied with no rationale give a count of 2 out of 2, and
            // initGame runs; if B still shows a rationale, the count stays at 1 and the request is
            // made again.
            case 1024:
                if (Build.VERSION.SDK_INT >= 23) {
                    if (grantResults != null) {
                        if (grantResults.length > 0) {
                            for (; index < deniedPermissions.length; index++) {
                                if (deniedPermissions[index] != null
                                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, deniedPermissions[index])) {
                                    deniedPermissions[index].equals("android.permission.READ_PHONE_STATE");
                                    grantedCount++;
                                }
                            }
                            if (grantedCount >= grantResults.length && grantResults.length > 0) {
                                this.permissionsGranted = true;
                                initGame();
                            }
                        }
                    } else {
                        // On API 23 and up a null result array is taken as a full grant; below 23
                        // permissions are always treated as granted.
                        this.permissionsGranted = true;
                        initGame();
                    }
                } else {
                    this.permissionsGranted = true;
                    initGame();
                }
                // An empty result array, for example a cancelled request, grants nothing, so the
                // permissions are asked for again.
                if (!this.permissionsGranted) {
                    PermissionManager.getInstance().requestPermissions();
                }
                break;
            case 1025:
                // With every calendar permission granted the SDK starts; otherwise each permission
                // is checked again, and if both are missing the write permission is the one tested
                // below.
                if (grantResults != null && grantedCount >= grantResults.length && grantResults.length > 0) {
                    LsManager.getInstance().initSdk();
                } else if (deniedPermission == null) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission("android.permission.READ_CALENDAR") != 0) {
                            deniedPermission = "android.permission.READ_CALENDAR";
                        }
                        if (checkSelfPermission("android.permission.WRITE_CALENDAR") != 0) {
                            deniedPermission = "android.permission.WRITE_CALENDAR";
                        }
                    }
                    // onCalendarPermissionDenied is called only when the system will not show a
                    // rationale, that is, when the user asked not to be asked again.
                    if (!Boolean.valueOf(ActivityCompat.shouldShowRequestPermissionRationale(this, deniedPermission)).booleanValue()) {
                        PermissionManager.getInstance().onCalendarPermissionDenied();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission("android.permission.READ_CALENDAR") != 0) {
                            deniedPermission = "android.permission.READ_CALENDAR";
                        }
                        if (checkSelfPermission("android.permission.WRITE_CALENDAR") != 0) {
                            deniedPermission = "android.permission.WRITE_CALENDAR";
                        }
                    }
                    if (!Boolean.valueOf(ActivityCompat.shouldShowRequestPermissionRationale(this, deniedPermission)).booleanValue()) {
                        PermissionManager.getInstance().onCalendarPermissionDenied();
                    }
                }
                return;
            case 1026:
                // With the camera granted, scanning starts. Otherwise the rationale is checked for
                // the denied name, falling back to CAMERA when none was recorded.
                if (grantResults != null && grantedCount >= grantResults.length && grantResults.length > 0) {
                    LsManager.getInstance().scanQrCode();
                } else if (!Boolean.valueOf(ActivityCompat.shouldShowRequestPermissionRationale(this,
                        deniedPermission == null ? "android.permission.CAMERA" : deniedPermission)).booleanValue()) {
                    PermissionManager.getInstance().onCameraPermissionDenied();
                }
                return;
            default:
                break;
        }
    }

    @Override // android.app.Activity
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu stays empty.
        return true;
    }

    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(keyCode), keyEvent}, this, changeQuickRedirect,
                false, 44, new Class[]{Integer.TYPE, KeyEvent.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Only the back key is handled here; every other key goes to super.
        if (keyCode == 4) {
            PatchProxyResult exitResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 45,
                    new Class[0], Boolean.TYPE);
            boolean shouldExit;
            if (exitResult.isSupported) {
                shouldExit = (Boolean) exitResult.result;
            } else if (!this.backPressedOnce) {
                // Trace: a press at 0 ms shows the toast and posts the reset for 2000 ms; a press
                // at 1500 ms exits, while a press at 2500 ms shows the toast again.
                ToastLogger.showToast("再按一次返回，退出游戏。");
                this.exitHandler.sendEmptyMessageDelayed(1, 2000L);
                this.backPressedOnce = true;
                shouldExit = false;
            } else {
                shouldExit = true;
            }
            if (!shouldExit) {
                return true;
            }
            // Downloads are cancelled before the process is ended, so none is left running.
            DownloadTask.cancelAll();
            System.exit(0);
        }
        // Reached for keys other than back, and for a back press when a patch decides it should
        // exit.
        return super.onKeyDown(keyCode, keyEvent);
    }

    /**
     * Can run more than once, from onNetworkChanged, the permission results and
     * onPermissionsGranted, and each call repeats every step below. It stops early when the saved
     * network type is -1.
     */
    public void initGame() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 38, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Reads the type saved by onNetworkChanged; with no network it shows the dialog and leaves
        // loadStage unchanged, so the next connect retries at stage 0.
        if (AppConfig.getInstance().getInt("curnetwork") == -1) {
            showNetworkDialog(this);
            return;
        }

        // Stage 1 is set before the SDKs start, so a network event during their setup follows the
        // stage 1 branch.
        this.loadStage = 1;
        // A product id of "9999" marks the test channel, which startGame later uses to turn on
        // debug mode.
        GameConfig.testChannel = AppConfig.getInstance().getProductId().equals("9999");

        // 有广告的将标志位打上去
        try {
            if (GameConfig.adChannels != null) {
                String channel = AppConfig.getInstance().getProductId();
                if (GameConfig.adChannels.length > 0) {
                    // Example: adChannels {5, 12} and product id "12" match at i = 1 and set
                    // adChannel. Nothing here sets it back to false.
                    for (int i = 0; i < GameConfig.adChannels.length; i++) {
                        // The channel is parsed again on every pass. A non-numeric channel throws
                        // on the first pass, which leaves adChannel unchanged.
                        if (GameConfig.adChannels[i] == Integer.parseInt(channel)) {
                            GameConfig.adChannel = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 渠道号不是数字时忽略
        }

        // 启动进度条
        SplashOverlay.startProgress(10000);

        // The active tracker starts before the analytics setup below.
        ActiveTracker.getInstance().start();

        // 友盟的初始化
        if (!TextUtils.isEmpty(GameConfig.analyticsKey) && !PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 51,
                new Class[0], Void.TYPE).isSupported) {
            // The analytics SDK starts only when a key is set and this class's redirect does not
            // take the call; page collection is set to automatic.
            UMConfigure.init(this, GameConfig.analyticsKey, AppConfig.getInstance().getChannel(), 1, "");
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
            UMConfigure.setProcessEvent(true);
        }

        // AppLog的初始化
        if (!TextUtils.isEmpty(GameConfig.appLogAppId) && !PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 50,
                new Class[0], Void.TYPE).isSupported) {
            // The app log SDK starts only when an app id is set, with its own log output turned
            // off.
            InitConfig initConfig = new InitConfig(GameConfig.appLogAppId, AppConfig.getInstance().getChannel());
            initConfig.setUriConfig(0);
            AppLog.setEnableLog(false);
            initConfig.setEnablePlay(true);
            AppLog.init(this, initConfig);
        }

        // 微信的初始化
        WxShare.getInstance().initApi();

        // 人机校验
        CaptchaVerifier.verify(this);

        // debug增强
        if (UiConfig.debuggable) {
            // In debug mode the info text moves down by the saved notch height and shows the
            // version code and the patch version.
            TextView debugInfo = (TextView) findViewById(R.id.debug_info);
            debugInfo.setTranslationY(debugInfo.getTranslationY() + AppConfig.getInstance().getInt("notchHeight"));
            debugInfo.setText("版本号: " + DeviceInfo.getVersionCode(context) + " | 热更号: " + UiConfig.patchVersion);
        }
    }

    /**
     * PermissionManager found every start permission held: the same as their grant (request 1024).
     */
    public void onPermissionsGranted() {
        // Takes the same path as a granted request 1024, so initGame still checks the network
        // first.
        this.permissionsGranted = true;
        initGame();
    }

    /**
     * The privacy consent was given: the network step that waited for it runs again with the
     * current network state.
     */
    public static void startNetworkRefresh() {
        // Needs onCreate to have set both activity and context; the current state from HttpClient
        // goes through the same gates as a broadcast.
        activity.onNetworkChanged(HttpClient.getNetworkState(context));
    }

    public void notifyLoadStage2() {
        // From stage 2 on, onNetworkChanged only reports changes to LsManager, with no dialog,
        // reload or init.
        this.loadStage = 2;
    }
}
