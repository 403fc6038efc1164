/*
 * Keeps one shared web host whose state lives mostly in static fields and UiConfig, and creates it
 * only while enabled is true. loadIndexUrl works on a worker thread. It settles UiConfig.origin
 * and basePath, sets baseUrlLength from them, fills UiConfig.resourceIndex from files.bin, and
 * only then posts loadUrl to the UI thread. That order matters because ResourceWebClient strips
 * baseUrlLength characters from each intercepted URL and looks the rest up in that index. Config
 * failures end in a non-cancelable dialog whose retry button restarts the process through
 * RestartOnClickListener.
 */
package app.web.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import app.config.GameConfig;
import app.net.HttpClient;
import app.report.ActionReporter;
import app.report.ErrorReporter;
import app.ui.UiConfig;
import app.ui.AppUtils;
import app.game.web.core.BridgeHandler;
import app.game.web.core.BridgeMessage;
import app.game.web.core.BridgeWebView;
import app.game.web.core.BridgeWebViewClient;

import com.dortetix.h5game.MainActivity;
import com.dortetix.h5game.R;
import com.dortetix.h5game.web.JSBridge;
import com.meituan.robust.ChangeQuickRedirect;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// Owns a single shared BridgeWebView:
//   - serves intercepted resources from assets, a local cache or the CDN
//   - injects WebJSBridge.js into index.html
//   - fetches the index URL from the remote config and loads it
public class WebHost {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * The volatile lets the unlocked null check in getOrCreateInstance see a fully built object
     * once another thread has assigned it under the lock.
     */
    public static volatile WebHost instance = null;
    /**
     * While false and no instance exists yet, getOrCreateInstance and getInstance return null, so
     * loadIndexUrl only sets pendingStart.
     */
    public static boolean enabled = false;

    public Activity activity;
    public BridgeWebView webView;

    public static Context appContext;

    /**
     * The intercept path uses it to strip origin plus basePath from a URL, which leaves the key
     * for UiConfig.resourceIndex.
     */
    public static int getBaseUrlLength() {
        return baseUrlLength;
    }

    /**
     * Length of UiConfig.origin + UiConfig.basePath, set in loadIndexUrl before the index is
     * loaded; it stays 0 until then, so a lookup made earlier uses the whole URL as its key.
     */
    public static int baseUrlLength;

    /**
     * The WebView is added to the view with id R.id.content first, then given its settings, the
     * intercepting client and the JS bridge setup.
     */
    public WebHost(Activity activity) {
        this.activity = activity;
        webView = new BridgeWebView(this.activity);
        ((ViewGroup) this.activity.findViewById(R.id.content)).addView(webView);

        setupWebView();
        setupWebViewClient();
        registerJsBridge();
    }

    // ─── Setup ────────────────────────────────────────────────────────────────

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        // The WebView's own HTTP cache is bypassed. Caching is done by the intercept path, which
        // keeps MD5-named files under UiConfig.resCacheDir.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Remote page inspection follows UiConfig.debuggable; it is a static call, not tied to
        // this view.
        WebView.setWebContentsDebuggingEnabled(UiConfig.debuggable);
    }

    private void setupWebViewClient() {
        // Requests go through ResourceWebClient; messages that reach DefaultJsHandler are dropped,
        // since its handleMessage is empty.
        webView.setWebViewClient(new ResourceWebClient(webView));
        webView.setDefaultHandler(new DefaultJsHandler());
    }

    /**
     * Invokes every declared method of com.dortetix.h5game.web.JSBridge reflectively, without arguments.
     */
    private void registerJsBridge() {
        // Assigned before the reflective calls below, so any of them that reads JSBridge.mWebView
        // sees this view.
        JSBridge.mWebView = webView;
        Class<?> jsBridgeClass;
        Method[] methods;
        try {
            jsBridgeClass = Class.forName("com.dortetix.h5game.web.JSBridge");
            // getDeclaredMethods returns the methods in no particular order and includes private
            // ones, so the call order is not fixed.
            methods = jsBridgeClass.getDeclaredMethods();
            for (Method method : methods) {
                // Each method is invoked with JSBridge.class as receiver and no arguments, so each
                // one must be static and take no parameters; a mismatch raises
                // IllegalArgumentException, which is not caught here and leaves the constructor. A
                // checked failure stops the loop, leaving later methods uncalled, and is only
                // printed.
                method.invoke(JSBridge.class);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    // ─── WebViewClient ────────────────────────────────────────────────────────

    public class ResourceWebClient extends BridgeWebViewClient {

        public ResourceWebClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            WebResourceResponse response = null;

            // 判断是否拦截
            if (needIntercept(url)) {
                try{
                    // tail is the last path segment, e.g. ".../game/index.html" gives
                    // "index.html"; a URL without '/' gives lastIndexOf -1, so tail is the whole
                    // URL.
                    String tail = url.substring(url.lastIndexOf("/")+1);
                    if (tail.equals("index.html")) {
                        // index.html is always fetched fresh from the network, never from the
                        // index, assets or cache, so the script tag is injected on every load.
                        InputStream inputStream = HttpClient.openStream(url);
                        if (inputStream != null) {
                            String str = HttpClient.readStream(inputStream, "utf-8");
                            inputStream.close();
                            StringBuilder sb = new StringBuilder(str);
                            // position ends up just after the first "<head>"; with no "<head>" in
                            // the page, -1 + 6 = 5 and the tag goes in at offset 5.
                            int position = str.indexOf("<head>");
                            position += 6;
                            // The relative src makes the browser request WebJSBridge.js from the
                            // parent of the page's folder; if that URL passes needIntercept, the
                            // branch below serves it from assets.
                            sb.insert(position, "\r\n<script type=\"text/javascript\" src=\"../WebJSBridge.js\"></script>");
                            // getBytes() uses the platform default charset, which on Android is
                            // UTF-8 and so matches the declared encoding.
                            ByteArrayInputStream stringInputStream = new ByteArrayInputStream(sb.toString().getBytes());
                            response = new WebResourceResponse("text/html", "utf-8", stringInputStream);
                        } else {
                            // A failed fetch still answers with a small HTML page holding this
                            // text instead of letting the WebView retry the URL.
                            String stringResult = "获取不到index.html!!!";
                            ByteArrayInputStream stringInputStream = new ByteArrayInputStream(stringResult.getBytes());
                            response = new WebResourceResponse("text/html", "utf-8", stringInputStream);
                        }
                    } else if (tail.equals("WebJSBridge.js")) {
                        // Served from the APK's assets whatever folder the page asked for it in.
                        AssetManager assetManager = WebHost.getActivity(WebHost.this).getAssets();
                        InputStream inputS = assetManager.open("WebJSBridge.js");
                        response = new WebResourceResponse("application/x-javascript", "utf-8", inputS);
                    } else {
                        FileNameMap fileNameMap = URLConnection.getFileNameMap();
                        // Guessed from the extension through the JDK's file name table; it is null
                        // for an extension the table does not know.
                        String mimeType = fileNameMap.getContentTypeFor(tail);
                        // A URL no longer than origin plus basePath has no relative part to look
                        // up, so it goes to the network.
                        if (url.length() > WebHost.getBaseUrlLength()) {
                            // lastUrl is the part after the base, e.g. a base length of 20 and a
                            // 35-character URL give its last 15 characters, which must match a
                            // files.bin key exactly.
                            String lastUrl = url.substring(WebHost.getBaseUrlLength());
                            String fileName = UiConfig.resourceIndex.get(lastUrl);
                            if (fileName == null) {
                                // A resource missing from the index gets no response here, so the
                                // WebView fetches it itself; debug builds also report the URL.
                                if (UiConfig.debuggable) {
                                    ErrorReporter.reportError("============================================================\n" + url + "\n资源没有写入bin\n============================================================");
                                }
                                Log.e("资源没有写入bin!!!", tail);
                            } else {
                                InputStream inputStream = null;
                                try {
                                    AssetManager assetManager = WebHost.getActivity(WebHost.this).getAssets();
                                    // Assets under webpage/ are named by the index's file name,
                                    // not by URL path; an IOException just means the asset is
                                    // absent, and the cache or network path below takes over.
                                    inputStream = assetManager.open("webpage/" + fileName);
                                }catch (IOException ignored){}
                                if(inputStream != null){
                                    Log.w("读取本地资源(assets)-------->", "File: " + url);
                                    response = new WebResourceResponse(mimeType, "utf-8", inputStream);
                                } else {
                                    response = loadLocalOrCdnResource(url, mimeType, fileName);
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (response != null) {
                return response;
            }
            return super.shouldInterceptRequest(view, request);
        }

        private boolean needIntercept(String url) {
            // True when url ends with any entry of UiConfig.resourceSuffixes: the last match must
            // start exactly suffix-length characters before the end, e.g. ".js" on a 20-character
            // URL must be found at 17. A query string or fragment after the extension therefore
            // stops interception.
            boolean intercept = false;
            int urlLength = url.length();
            for (String item : UiConfig.resourceSuffixes) {
                if (url.lastIndexOf(item) == (urlLength - item.length())) {
                    intercept = true;
                    break;
                }
            }
            return intercept;
        }

        /**
         * A cache file is reused only when its MD5 equals its name. Otherwise it is overwritten
         * from the CDN. A file the CDN does not give returns null, and IOException goes to the
         * caller, which then returns null.
         */
        public final WebResourceResponse loadLocalOrCdnResource(String url, String mimeType, String fileName) throws IOException {
            // resCacheDir is joined by plain concatenation, so it has to end with a separator;
            // fileName doubles as the expected MD5 of the content.
            String localFilePath = UiConfig.resCacheDir + fileName;
            File localFile = new File(localFilePath);

            // 缓存文件的MD5与文件名一致时直接使用缓存，否则从CDN重新下载
            if (localFile.exists()) {
                InputStream inputStream = new FileInputStream(localFile);
                String fileMD5 = AppUtils.md5(inputStream);
                inputStream.close();
                if (fileName.equals(fileMD5)) {
                    Log.w("读取本地资源(file)-------->", "MD5: " + fileMD5 + " | File: " + url);
                    // Opened a second time because AppUtils.md5 has already read the first stream
                    // to its end.
                    FileInputStream cachedInputStream = new FileInputStream(localFile);
                    return new WebResourceResponse(mimeType, "utf-8", cachedInputStream);
                }
            }

            // Downloads from the requested URL itself, not from a location built from fileName.
            InputStream inputStream = HttpClient.openStream(url);
            if (inputStream == null) {
                return null;
            }
            File file = new File(localFilePath);
            // The download overwrites the cache file without checking its MD5; a file that does
            // not match is hashed again on its next request and downloaded again.
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                byte[] bytes = new byte[8192];
                int len;
                // Stops on -1 at end of stream; read on a non-empty buffer never returns 0, so ">
                // 0" ends the loop at the same point.
                while ((len = inputStream.read(bytes)) > 0) {
                    fileOutputStream.write(bytes, 0, len);
                }
            } finally {
                // The network stream is closed even when a write fails; the IOException still
                // propagates and the partly written file stays on disk until a later MD5 check
                // replaces it.
                inputStream.close();
            }
            localFile = new File(localFilePath);

            FileInputStream fileInputStream = new FileInputStream(localFile);
            Log.w("下载CDN资源-------->", "File: " + url);
            return new WebResourceResponse(mimeType, "utf-8", fileInputStream);
        }

        /**
         * These three overrides only pass through to BridgeWebViewClient.
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView webview, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webview, request, error);
        }
    }

    public class DefaultJsHandler extends BridgeHandler {

        @Override
        public void handleMessage(String data, BridgeMessage msg) {
        }
    }

    // ─── Static / Instance API ────────────────────────────────────────────────

    public static void loadResourceIndex() {
        // The map is replaced before the download; if fetching or parsing fails it stays empty or
        // partly filled, and lookups for the missing entries fall through to the network.
        UiConfig.resourceIndex = new HashMap<>();
        // files.bin sits at origin + basePath, the same base whose length baseUrlLength holds.
        InputStream inputStream = HttpClient.openStream(UiConfig.origin + UiConfig.basePath + "files.bin");
        try {
            String str = HttpClient.readStream(inputStream, "utf-8");
            if (inputStream != null) {
                inputStream.close();
            }
            // Entries are "relativePath|fileName" joined by commas, e.g. "a.js|f1" maps a.js to
            // f1, and a duplicate key keeps its last value. Nothing is trimmed, and an entry
            // without '|' throws on temp[1]; the catch absorbs it and drops that entry and every
            // one after it.
            String[] arr = str.split(",");
            for (String item : arr) {
                String[] temp = item.split("\\|");
                UiConfig.resourceIndex.put(temp[0], temp[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Activity getActivity(WebHost webHost) {
        return webHost.activity;
    }

    /**
     * Creates the host lazily from MainActivity.context; returns null while enabled is false and
     * nothing has been built.
     */
    public static WebHost getInstance() {
        if (instance == null) {
            // MainActivity.context must be an Activity here, otherwise the cast throws.
            getOrCreateInstance((Activity) MainActivity.context);
        }
        return instance;
    }

    /**
     * The unlocked check skips the lock once the host exists; the locked check stops two threads
     * that both passed the first check from each building a WebView.
     */
    public static WebHost getOrCreateInstance(Activity activity) {
        if (!enabled) return null;

        if (instance == null) {
            synchronized (WebHost.class) {
                if (instance == null) {
                    instance = new WebHost(activity);
                }
            }
        }
        return instance;
    }

    // Set when loadIndexUrl() is called while no WebHost is available.
    public static boolean pendingStart = false;

    // Debug builds load UiConfig.baseUrl directly; otherwise the index URL is fetched from the config API.
    public static void loadIndexUrl() {
        // With no host nothing is loaded now; only the pendingStart flag records the request.
        if (WebHost.getInstance() == null) {
            pendingStart = true;
            return;
        }
        // Network and file work run on this worker thread, and WebView calls are posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (UiConfig.debuggable) {
                    // The debug path keeps the current UiConfig.origin and basePath and does not
                    // derive them from baseUrl.
                    baseUrlLength = (UiConfig.origin + UiConfig.basePath).length();
                    loadResourceIndex();

                    ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActionReporter.reportAction("100", "83");
                            WebHost.getInstance().webView.loadUrl(UiConfig.baseUrl);
                        }
                    });

                } else {
                    // reviewMode switches both the requested key and the data field read below to
                    // app_index_url_review.
                    String query = "game_id=" + GameConfig.getGameId() + "&conf_keys=app_index_url";
                    if (UiConfig.reviewMode) {
                        query = "game_id=" + GameConfig.getGameId() + "&conf_keys=app_index_url_review";
                    }
                    String configUrl = "https://config.example/api/v1/game/appConfig?" + query;

                    String resultString;
                    try {
                        resultString = HttpClient.fetchText(configUrl);
                        if (TextUtils.isEmpty(resultString)) {
                            ErrorReporter.reportError("============================================================\n" + configUrl + "\nerr\n============================================================");
                            showErrorDialog("接口请求失败，请检查网络是否畅通！");
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(resultString);
                            if (!jsonObject.has("code")) {
                                ErrorReporter.reportError("============================================================\n" + configUrl + "\nno code\n============================================================");
                                showErrorDialog("接口请求失败！");
                                return;
                            }

                            // A "code" that cannot be read as an int throws JSONException, which
                            // leads to the parse error dialog below.
                            int errcode = jsonObject.getInt("code");
                            if (errcode == 0) {
                                // The raw text of "data" is checked. A missing "data", or anything
                                // under 4 characters such as "{}", counts as empty.
                                if (jsonObject.optString("data").length() < 4) {
                                    ErrorReporter.reportError("============================================================\n" + configUrl + "\ndata empty\n============================================================");
                                    showErrorDialog("接口数据解析失败，数据为空!");
                                    return;
                                }

                                // Throws JSONException when "data" is a string or array of four or
                                // more characters, so the parse error dialog is shown.
                                JSONObject data = jsonObject.getJSONObject("data");
                                String url = "";
                                if (UiConfig.reviewMode) {
                                    url = data.getString("app_index_url_review");
                                } else {
                                    url = data.getString("app_index_url");
                                }

                                if (!TextUtils.isEmpty(url)) {
                                    String[] items = url.split("/");
                                    UiConfig.basePath = "/";
                                    for (int i = 3, len = items.length - 1; i < len; i++) {
                                        UiConfig.basePath += items[i] + "/";
                                    }
                                    UiConfig.origin = items[0] + "//" + items[2];
                                    baseUrlLength = (UiConfig.origin + UiConfig.basePath).length();

                                    loadResourceIndex();

                                    // url is assigned more than once, so the anonymous Runnable
                                    // needs this effectively final copy.
                                    String finalUrl = url;
                                    ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ActionReporter.reportAction("100", "83");
                                            WebHost.getInstance().webView.loadUrl(finalUrl);
                                        }
                                    });
                                    // Returning here skips the "url empty" report and dialog
                                    // below.
                                    return;
                                }

                                ErrorReporter.reportError("============================================================\n" + configUrl + "\nurl empty\n============================================================");
                                showErrorDialog("接口数据异常，无可用地址");
                                return;
                            } else if (jsonObject.has("msg")) {
                                String msg = jsonObject.getString("msg");
                                ErrorReporter.reportError("============================================================\n" + configUrl + "\n" + jsonObject.toString() + "\n============================================================");
                                showErrorDialog("接口请求失败，" + msg);
                            } else {
                                ErrorReporter.reportError("============================================================\n" + configUrl + "\n" + jsonObject.toString() + "\n============================================================");
                                showErrorDialog("接口请求失败，错误码：" + errcode);
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            ErrorReporter.reportError("============================================================\n" + configUrl + "\n" + e1.toString() + "\n============================================================");
                            showErrorDialog("接口参数解析异常！");
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        ErrorReporter.reportError("============================================================\n" + configUrl + "\n" + e1.toString() + "\n============================================================");
                        showErrorDialog("接口参数解析异常！");
                    }
                }
            }
        }).start();
    }

    /**
     * Runs on the worker thread: Looper.prepare gives it a message loop so the dialog can be shown
     * there, and Looper.loop does not return unless that loop is quit. prepare allows one Looper
     * per thread, so each caller returns right after calling this. The retry button restarts the
     * process.
     */
    public static void showErrorDialog(String msg) {
        Looper.prepare();
        new AlertDialog.Builder(MainActivity.context)
                .setTitle("提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("重试", new RestartOnClickListener())
                .show();
        Looper.loop();
    }

    /**
     * Runs on the UI thread; getInstance may build the host at that moment if enabled, and a null
     * result means nothing is reloaded.
     */
    public static void reloadPage() {
        ((Activity) MainActivity.context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebHost webHost = getInstance();
                if (webHost != null) {
                    webHost.webView.reload();
                }
            }
        });
    }
}
