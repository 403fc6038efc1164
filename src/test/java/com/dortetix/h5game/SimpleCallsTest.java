package com.dortetix.h5game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;

import app.share.CacheUtil;
import app.ui.SplashOverlay;
import app.web.bridge.CallbackDispatcher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import standin.GameServer;

/** The page's simple calls, each made through the bridge transport after the start. */
@RunWith(RobolectricTestRunner.class)
public class SimpleCallsTest {
    @After
    public void tearDown() {
        AppHost.reset();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Every simple call must answer exactly once. A second or missing answer fails here, before
     * the fields are read.
     */
    private static JSONObject answer(String handler, String data) throws Exception {
        List<JSONObject> answers = AppHost.ask(handler, data);
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    /** The request the stand-in server received at a path with the value, once it has come. */
    private static Map<String, String> received(String path, String key, String value) throws Exception {
        // Polls up to 10000 ms for a request whose "_request" ends with the path and whose field
        // equals the value. It then filters again to return that first match, so a call to get()
        // finds a request that is present.
        AppHost.waitFor(() -> GameServer.requests.stream().anyMatch(r -> r.get("_request").endsWith(path) && value.equals(r.get(key))), 10000);
        return GameServer.requests.stream().filter(r -> r.get("_request").endsWith(path) && value.equals(r.get(key))).findFirst().get();
    }

    @Test
    public void deviceInfoFillsEveryFieldAskedFor() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        // Nine comma-separated field names. Each must come back as its own key in the JSON string
        // inside "msg".
        JSONObject answer = answer("getDeviceInfo", "{\"param\":\"channel,device_brand,device_id,device_model,app_version,"
                + "device_os_ver,device_resolution,device_network,device_operator\"}");

        assertEquals(1, answer.getInt("code"));
        JSONObject info = new JSONObject(answer.getString("msg"));
        assertEquals(9, info.length());
        assertEquals("0_0", info.getString("channel"));
        assertEquals(Build.MANUFACTURER, info.getString("device_brand"));
        // The device id reported to the page must equal the one sent when the device registered at
        // start.
        assertEquals(GameServer.requests.stream().filter(r -> r.get("_request").endsWith("user/deviceRegister"))
                .findFirst().get().get("device_id"), info.getString("device_id"));
        assertEquals(Build.MODEL, info.getString("device_model"));
        assertEquals(0, info.getInt("app_version"));
        assertEquals(Build.VERSION.RELEASE, info.getString("device_os_ver"));
        assertEquals("470x320", info.getString("device_resolution"));
        assertEquals("wifi", info.getString("device_network"));
        assertEquals(0, info.getInt("device_operator"));

        assertEquals("{\"device_model\":\"" + Build.MODEL + "\"}",
                answer("getDeviceInfo", "{\"param\":\"device_model, device_id\"}").getString("msg"));
        // Without a "param" key, the answer is code 0 with a fixed message.
        JSONObject bad = answer("getDeviceInfo", "{\"fields\":\"channel\"}");
        assertEquals(0, bad.getInt("code"));
        assertEquals("get deviceInfo err", bad.getString("msg"));
    }

    @Test
    public void deviceWithoutTelephonyStartsAndHasNoOperator() throws Exception {
        ShadowContextImpl base = Shadow.extract(((Application) app()).getBaseContext());
        // Takes the telephony service away from the base context. The Application created on the
        // next line then sees a device without it.
        base.removeSystemService(Context.TELEPHONY_SERVICE);
        // the process starts on that device: the Application collects the device's details
        AppHost.reset();
        ((Application) app()).onCreate();
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        // Without telephony the start still succeeds, and the operator is reported as 0.
        assertEquals("{\"device_operator\":0}", answer("getDeviceInfo", "{\"param\":\"device_operator\"}").getString("msg"));
    }

    @Test
    public void vibrationCallsDriveTheVibrator() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);

        assertEquals(1, answer("vibrateObj", "{\"time\":300}").getInt("code"));
        // Android's pattern form: a delay of 0 ms, then 300 ms of vibration. A repeat index of -1
        // means the pattern plays once.
        assertArrayEquals(new long[]{0, 300}, shadowOf(vibrator).getPattern());
        assertEquals(-1, shadowOf(vibrator).getRepeat());
        assertEquals(1, answer("vibrateShort", "").getInt("code"));
        assertArrayEquals(new long[]{0, 50}, shadowOf(vibrator).getPattern());
        assertEquals(1, answer("vibrateLong", "").getInt("code"));
        assertArrayEquals(new long[]{0, 400}, shadowOf(vibrator).getPattern());
        JSONObject cancel = answer("vibrateCancel", "");
        assertEquals("cancle success", cancel.getString("msg"));
        assertTrue(shadowOf(vibrator).isCancelled());

        // A misspelled key gives code -1, with the JSONException text passed straight through as
        // the message.
        JSONObject bad = answer("vibrateObj", "{\"tim\":300}");
        assertEquals(-1, bad.getInt("code"));
        assertEquals("org.json.JSONException: No value for time", bad.getString("msg"));
        // Once the shadow reports no vibrator, the call answers code 0 rather than vibrating.
        shadowOf(vibrator).setHasVibrator(false);
        JSONObject none = answer("vibrateShort", "");
        assertEquals(0, none.getInt("code"));
        assertEquals("hasVibrator", none.getString("msg"));
    }

    @Test
    public void clipboardTakesTheText() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        JSONObject answer = answer("setClipboardData", "{\"param\":\"hello-clip\"}");
        // The success toast is posted to the main thread, so the looper is idled before the toast
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, answer.getInt("code"));
        assertEquals("success", answer.getString("msg"));
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello-clip", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("内容已复制", ShadowToast.getTextOfLatestToast());

        // A body that is not JSON gives code 0 with the parse error text.
        JSONObject bad = answer("setClipboardData", "hello-clip");
        assertEquals(0, bad.getInt("code"));
        assertTrue(bad.getString("msg").startsWith("org.json.JSONException"));
    }

    @Test
    public void cacheIsSizedAndCleaned() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);
        // Empties and recreates both cache folders so that only the two files written below are
        // counted.
        for (File dir : new File[]{app().getCacheDir(), app().getExternalCacheDir()}) {
            CacheUtil.deleteDir(dir);
            dir.mkdirs();
        }
        // The external cache is only counted and cleaned while storage reads as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Files.write(new File(app().getCacheDir(), "page.bin").toPath(), new byte[1536]);
        new File(app().getExternalCacheDir(), "sub").mkdirs();
        Files.write(new File(app().getExternalCacheDir(), "sub/ad.bin").toPath(), new byte[1024]);

        // 1536 + 1024 = 2560 bytes, and 2560 / 1024 = 2.50. The nested "sub" folder is included in
        // the size.
        assertEquals("2.50KB", answer("getCacheSizeObj", "").getString("msg"));
        JSONObject cleaned = answer("cleanCacheObj", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("success", cleaned.getString("msg"));
        assertEquals("缓存清理成功", ShadowToast.getTextOfLatestToast());
        // Cleaning removes nested folders too, not just the files in them.
        assertFalse(new File(app().getExternalCacheDir(), "sub").exists());
        assertEquals("0B", answer("getCacheSizeObj", "").getString("msg"));
    }

    @Test
    public void versionGivesTheAppAndPatchVersions() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        assertEquals("{\"ver\":0,\"robust\":\"0000\"}", answer("getVersion", "").getString("msg"));
    }

    @Test
    public void weChatStateFollowsTheInstalledPackages() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        // The state comes back as the string "false" or "true" in "msg", and it follows the
        // installed packages on each call.
        assertEquals("false", answer("getWeChatState", "").getString("msg"));
        AppHost.installWeChat();
        assertEquals("true", answer("getWeChatState", "").getString("msg"));
    }

    @Test
    public void eventsReachUmeng() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);
        // The event list is static and shared, so it is cleared before this call is checked.
        UmengEvents.events.clear();

        AppHost.call("umCalSend", "{\"param\":\"level_up\"}", "cb_event");

        assertEquals(List.of("level_up"), UmengEvents.events);
        // Reporting an event sends no answer to the page.
        assertTrue(AppHost.answersSoFar("cb_event").isEmpty());
    }

    @Test
    public void scriptErrorsReachTheErrorReport() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        AppHost.call("jserror", "Uncaught TypeError: x is undefined", "");

        // The expected report is the script's message, then one line each for the device model, OS
        // release, version code and patch version.
        String detail = "Uncaught TypeError: x is undefined\ndevice_model:" + Build.MODEL + "\ndevice_os_ver:" + Build.VERSION.RELEASE
                + "\nversion_code:0\npatchVer:0000";
        // The report must arrive signed.
        assertTrue(received("log/errorReport", "log_detail", detail).containsKey("sign"));
    }

    @Test
    public void postsGoSignedToTheServerAndItsAnswerBack() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        // needTime and needSign ask the bridge to add a time and a signature to the server's
        // parameters.
        JSONObject answer = answer("mggfPost", "{\"mggfCmd\":\"log/collectorAct\",\"params\":{\"act_type\":\"100\","
                + "\"act_value\":\"99\",\"game_id\":\"273\"},\"needTime\":true,\"needSign\":true}");

        assertEquals(1, answer.getInt("code"));
        // The outer code says the call went through. The server's own JSON answer is carried as a
        // string in "msg".
        assertEquals(0, new JSONObject(answer.getString("msg")).getInt("code"));
        assertTrue(received("log/collectorAct", "act_value", "99").containsKey("time"));

        JSONObject unsigned = answer("mggfPost", "{\"mggfCmd\":\"log/collectorAct\",\"params\":{\"act_value\":\"98\"}}");
        assertEquals(1, unsigned.getInt("code"));
        // Without needSign the server answers 1002, yet the outer code stays 1 because the post
        // itself succeeded.
        assertEquals(1002, new JSONObject(unsigned.getString("msg")).getInt("code"));
        JSONObject bad = answer("mggfPost", "{\"params\":{}}");
        assertEquals(0, bad.getInt("code"));
        // A missing "mggfCmd" fails before any request and is reported as code 0 with the error
        // text.
        assertEquals("error: org.json.JSONException: No value for mggfCmd", bad.getString("msg"));
    }

    @Test
    public void linksOpenInTheBrowser() throws Exception {
        MainActivity activity = AppHost.start(ConnectivityManager.TYPE_WIFI);
        // Drains the intents that the start fired, so that the next one read is the one that
        // openUrl fires.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the start's own intents
        }

        AppHost.call("openUrl", "{\"param\":\"https://cdn.game.example/news.html\"}", "");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://cdn.game.example/news.html", intent.getDataString());
    }

    @Test
    public void hideLogoDismissesTheSplashAndReportsOnce() throws Exception {
        MainActivity activity = AppHost.start(ConnectivityManager.TYPE_WIFI);

        // Called twice on purpose, to show that the report goes out only once.
        AppHost.call("hideLogo", "", "");
        AppHost.call("hideLogo", "", "");
        shadowOf(Looper.getMainLooper()).idle();

        // The second call leaves loadStage at 2 and does not move it further.
        assertEquals(2, activity.loadStage);
        assertTrue(SplashOverlay.dismissed);
        assertEquals(null, SplashOverlay.rootView.getParent());
        AppHost.waitFor(() -> GameServer.requests.stream().anyMatch(r -> "87".equals(r.get("act_value"))), 10000);
        // Waits a further 500 ms so that a second report, if one were sent, would have time to
        // reach the server before the count.
        Thread.sleep(500);
        assertEquals(1, GameServer.requests.stream().filter(r -> "87".equals(r.get("act_value"))).count());
    }

    @Test
    public void networkChangesReachThePageAfterTheStart() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);
        // Registers the three callbacks before the start completes, then hideLogo ends the start.
        AppHost.call("onShow", "{}", "cb_show");
        AppHost.call("onHide", "", "cb_hide");
        AppHost.call("onNetObj", "", "cb_net");
        AppHost.call("hideLogo", "", "");

        // -1 stands for no network. The first answer carries type 0 and code 0, and Wi-Fi then
        // carries type 1 and code 1.
        AppHost.network(-1);
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.network(ConnectivityManager.TYPE_WIFI);
        shadowOf(Looper.getMainLooper()).idle();

        List<JSONObject> answers = AppHost.answersSoFar("cb_net");
        assertEquals(2, answers.size());
        // These answers are not finished, so the callback stays registered for later changes.
        assertEquals("{\"code\":0,\"msg\":\"{\\\"type\\\":0}\",\"finished\":false}", answers.get(0).toString());
        assertEquals("{\"code\":1,\"msg\":\"{\\\"type\\\":1}\",\"finished\":false}", answers.get(1).toString());
        // Showing and hiding send nothing during these changes; registering them only stores them
        // by name.
        assertTrue(AppHost.answersSoFar("cb_show").isEmpty() && AppHost.answersSoFar("cb_hide").isEmpty());
        assertTrue(CallbackDispatcher.callbacks.keySet().containsAll(List.of("onShow", "onHide", "onNetObj")));
    }
}
