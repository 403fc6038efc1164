/*
 * Covers game downloads, the install and open calls, the app's own APK update and hot patches, all
 * served from files written into Cdn.DIR. Each test writes its files, starts the host on WiFi and
 * drives page calls. It then checks three things: the answers on the callback ids, the bytes on
 * disk under UiConfig's folders, and the requests GameServer recorded, including the
 * log/collectorAct and cashSdk/shellUpdateAction reports. Downloads run on their own threads, so
 * checks poll with AppHost.waitFor instead of idling the looper. The update and patch tests
 * publish before start, because the start itself fetches them.
 */
package com.dortetix.h5game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;

import app.download.listener.DownloadTask;
import app.ui.UiConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Random;

import standin.Cdn;
import standin.GameServer;

/** Downloads, installs, the APK self-update and hot patches, against the stand-in CDN. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Download request for another game. The url path matches what publish() writes under Cdn.DIR,
     * and gameId 55 appears in the act_value reports as 55,n.
     */
    static final String GAME = "{\"url\":\"https://cdn.game.example/games/other.apk\",\"packageName\":\"com.other.game\","
            + "\"params\":\"p1\",\"gameId\":\"55\"}";

    @After
    public void tearDown() {
        AppHost.reset();
    }

    /** Puts a file of random bytes into the stand-in CDN's folder. */
    static byte[] publish(String path, int size) throws Exception {
        // Seeding Random with the size gives the same bytes for a given size on every run. The
        // returned array is later compared with what lands on disk.
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = new File(Cdn.DIR, path);
        // Creates any missing folders so a nested path such as update/apk can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    static List<Map<String, String>> requestsFor(String path) {
        // Each recorded request is a map of its fields with its path under _request, so endsWith
        // matches requests by path suffix.
        return GameServer.requests.stream().filter(r -> r.get("_request").endsWith(path)).toList();
    }

    static void waitForRequest(String path, String key, String value) throws Exception {
        // Polls until some request to the path carries key equal to value, because reports may
        // arrive after the answers do.
        AppHost.waitFor(() -> requestsFor(path).stream().anyMatch(r -> value.equals(r.get(key))), 20000);
    }

    /** The next activity the app started with the installer's intent, checked to go through the FileProvider. */
    static void assertInstallOffered(MainActivity activity, String apk) throws Exception {
        // the download's thread answers the page, then starts the installer
        AppHost.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        // Takes the intent off the started-activity queue, so the next call sees only later
        // starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The data is a content URI under the fileProvider authority, not a file path, so the
        // installer reads the APK through the read grant checked next.
        assertEquals("content://com.dortetix.h5game.fileProvider/apk_download/" + apk, intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    static int isFileExists(String apk) throws Exception {
        // The answer's msg is read as an int. These tests see 0 for no file, 1 after a complete
        // download and 2 after an interrupted one.
        return AppHost.ask("isFileExists", "{\"apkName\":\"" + apk + "\"}").get(0).getInt("msg");
    }

    @Test
    public void downloadReportsProgressThenOffersTheInstall() throws Exception {
        MainActivity activity = AppHost.start(ConnectivityManager.TYPE_WIFI);
        // 1 << 20 is 1048576 bytes. The test expects at least one progress answer before the
        // completion answer.
        byte[] apk = publish("games/other.apk", 1 << 20);

        AppHost.call("downFile", GAME, "cb_down");
        // The same game is requested again while the first download runs. This call is refused
        // instead of starting a second download.
        AppHost.call("downFile", GAME, "cb_again");
        List<JSONObject> answers = AppHost.answersTo("cb_down", 20000);

        assertTrue(answers.size() >= 2);
        // A progress answer's msg is itself a JSON string with fileSize, currentLocation and
        // params, and its finished flag is false.
        JSONObject progress = new JSONObject(answers.get(0).getString("msg"));
        assertFalse(answers.get(0).getBoolean("finished"));
        assertEquals(1 << 20, progress.getLong("fileSize"));
        assertTrue(progress.getLong("currentLocation") > 0 && progress.getLong("currentLocation") <= 1 << 20);
        assertEquals("p1", progress.getString("params"));
        assertEquals("{\"onComplete\":true,\"params\":\"p1\"}", AppHost.last(answers).getString("msg"));
        assertArrayEquals(apk, Files.readAllBytes(new File(UiConfig.apkDownloadDir, "other.apk").toPath()));
        assertInstallOffered(activity, "other.apk");
        // Only one GET reached the server, despite the two calls.
        assertEquals(1, requestsFor("/games/other.apk").size());
        // AdsTest.messages joins code and msg. The second call gets code 0 with a downloading
        // failure.
        assertEquals("0 fail:downloading", AdsTest.messages(AppHost.answersSoFar("cb_again")));
        // act_value 55,4 is awaited, and 55,2 must have been sent exactly once.
        waitForRequest("log/collectorAct", "act_value", "55,4");
        assertEquals(1, requestsFor("log/collectorAct").stream().filter(r -> "55,2".equals(r.get("act_value"))).count());
        assertEquals(1, isFileExists("other.apk"));
    }

    @Test
    public void interruptedDownloadResumesWhereItStopped() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);
        // 4 << 20 is 4 MiB, so the download is still running when it is cancelled after the first
        // answer.
        byte[] apk = publish("games/other.apk", 4 << 20);

        AppHost.call("downFile", GAME, "cb_first");
        AppHost.waitFor(() -> !AppHost.answersSoFar("cb_first").isEmpty(), 20000);
        // After cancelAll, the test waits for DownloadTask.tasks to empty so the task has stopped
        // before the kept length is read.
        DownloadTask.cancelAll();
        AppHost.waitFor(DownloadTask.tasks::isEmpty, 20000);
        long kept = new File(UiConfig.apkDownloadDir, "other.apk").length();
        assertTrue(kept > 0 && kept < apk.length);
        assertEquals(2, isFileExists("other.apk"));

        AppHost.call("downFile", GAME, "cb_second");
        List<JSONObject> answers = AppHost.answersTo("cb_second", 20000);

        assertTrue(AppHost.last(answers).getString("msg").contains("onComplete"));
        List<Map<String, String>> gets = requestsFor("/games/other.apk");
        assertEquals(2, gets.size());
        // The first GET carried no Range header.
        assertNull(gets.get(0).get("_range"));
        // The resumed GET asks for everything from the kept length onward; for example, kept
        // 1048576 gives bytes=1048576-. The joined file must equal all 4 MiB.
        assertEquals("bytes=" + kept + "-", gets.get(1).get("_range"));
        assertArrayEquals(apk, Files.readAllBytes(new File(UiConfig.apkDownloadDir, "other.apk").toPath()));
        assertEquals(1, isFileExists("other.apk"));
    }

    @Test
    public void fileChecksAnswerFromThePackagesAndTheFolder() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        // The app's own package counts as installed. msg here is the string 1 or 0, not a number.
        assertEquals("1", AppHost.ask("isFileInstall", "{\"packageName\":\"com.dortetix.h5game\"}").get(0).getString("msg"));
        assertEquals("0", AppHost.ask("isFileInstall", "{\"packageName\":\"com.other.game\"}").get(0).getString("msg"));
        // A missing packageName is answered with code -1 and a message naming the field.
        assertEquals("{\"code\":-1,\"msg\":\"缺少字段：packageName\",\"finished\":true}", AppHost.ask("isFileInstall", "{}").get(0).toString());
        assertEquals(0, isFileExists("nothere.apk"));
        assertEquals("{\"code\":-1,\"msg\":\"缺少字段：apkName\",\"finished\":true}", AppHost.ask("isFileExists", "{}").get(0).toString());
    }

    @Test
    public void installAndOpenFollowThePackageManager() throws Exception {
        MainActivity activity = AppHost.start(ConnectivityManager.TYPE_WIFI);
        // Drains the intents the start itself launched, so the next intent read is the
        // installer's.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the start's own intents
        }
        // installFile needs only the named file to exist in the download folder. Its content is
        // three bytes.
        Files.write(new File(UiConfig.apkDownloadDir, "other.apk").toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        String open = "{\"packageName\":\"com.other.game\",\"apkName\":\"other.apk\",\"gameId\":\"55\"}";

        assertEquals("success", AppHost.ask("installFile", "{\"apkName\":\"other.apk\",\"gameId\":\"55\"}").get(0).getString("msg"));
        assertInstallOffered(activity, "other.apk");
        // While the game is not installed, openFile offers the install just as installFile does.
        assertEquals("success", AppHost.ask("openFile", open).get(0).getString("msg"));
        assertInstallOffered(activity, "other.apk");

        // Registers the package and a launcher activity for it in the package manager, so openFile
        // finds something to start.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.other.game";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.other.game";
        launcher.activityInfo.name = "com.other.game.GameActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other.game"), launcher);

        // Once the game is installed, openFile answers install and starts the game's launcher
        // activity.
        assertEquals("install", AppHost.ask("openFile", open).get(0).getString("msg"));
        assertEquals("com.other.game.GameActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        waitForRequest("log/collectorAct", "act_value", "55,6");
    }

    /** The install prompt the update shows, once it is up. */
    static AlertDialog installPrompt() throws Exception {
        // Waits until the latest dialog is a showing AlertDialog with a positive button and the
        // install question as its message, since the update reaches it on another thread.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null
                && "新版本已经准备完毕，是否安装？".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()), 20000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerApkIsDownloadedCheckedAndOffered() throws Exception {
        // The update is published before start, because start is what checks for and fetches it.
        byte[] apk = publish("update/apk/1.apk", 64 << 10);

        MainActivity activity = AppHost.start(ConnectivityManager.TYPE_WIFI);
        AlertDialog prompt = installPrompt();

        assertArrayEquals(apk, Files.readAllBytes(new File(UiConfig.apkDownloadDir, "1.apk").toPath()));
        // Both action_type 2 and action_type 1 are awaited, and every report names 1 as the target
        // main version.
        waitForRequest("cashSdk/shellUpdateAction", "action_type", "2");
        waitForRequest("cashSdk/shellUpdateAction", "action_type", "1");
        assertTrue(requestsFor("cashSdk/shellUpdateAction").stream().allMatch(r -> r.get("ver_main_to").equals("1")));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertInstallOffered(activity, "1.apk");
    }

    @Test
    public void apkWithAWrongChecksumIsRefused() throws Exception {
        publish("update/apk/1.apk", 64 << 10);
        // An .md5 file next to the APK whose 32 hex characters do not match the published bytes.
        Files.write(new File(Cdn.DIR, "update/apk/1.apk.md5").toPath(), "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.UTF_8));

        AppHost.start(ConnectivityManager.TYPE_WIFI);

        // The APK is fetched three times. The one-second pause then shows that no fourth request
        // follows.
        AppHost.waitFor(() -> requestsFor("/update/apk/1.apk").size() == 3, 20000);
        Thread.sleep(1000);
        assertEquals(3, requestsFor("/update/apk/1.apk").size());
        // The refused APK brings no install prompt, and no report with action_type 2 is sent,
        // unlike the accepted update.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(requestsFor("cashSdk/shellUpdateAction").stream().noneMatch(r -> "2".equals(r.get("action_type"))));
    }

    @Test
    public void patchIsDownloadedCheckedAndHandedToRobust() throws Exception {
        // The patch is published as 0001.jar, and every update report must move ver_sub from 0000
        // to 0001.
        byte[] patch = publish("update/patch/0001.jar", 32 << 10);

        AppHost.start(ConnectivityManager.TYPE_WIFI);

        // The patch lands in UiConfig.robustDir as patch.jar, and the same bytes are handed over
        // as robust/patch_temp.jar in the cache dir.
        assertArrayEquals(patch, Files.readAllBytes(new File(UiConfig.robustDir, "patch.jar").toPath()));
        File handed = new File(RuntimeEnvironment.getApplication().getCacheDir(), "robust/patch_temp.jar");
        assertArrayEquals(patch, Files.readAllBytes(handed.toPath()));
        waitForRequest("cashSdk/shellUpdateAction", "action_type", "2");
        waitForRequest("cashSdk/shellUpdateAction", "action_type", "1");
        assertTrue(requestsFor("cashSdk/shellUpdateAction").stream()
                .allMatch(r -> r.get("ver_sub_from").equals("0000") && r.get("ver_sub_to").equals("0001")));
        // The game's index page is loaded after the patch is handled.
        assertEquals(GameServer.INDEX_URL, AppHost.loadedUrl());
    }
}
