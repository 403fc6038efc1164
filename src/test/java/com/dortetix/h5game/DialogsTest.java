/*
 * Drives the app's dialogs, permission prompts, calendar reminder and QR scan through AppHost's
 * page calls under Robolectric. Each test checks what appears on screen and the JSON answers that
 * arrive on each callback id. A test starts the host with a network type and calls a page method
 * by name with a JSON parameter and a callback id. It then idles the main looper so posted dialog
 * work has run before it asserts. Answers are read with answersSoFar when they must already be
 * there, answersTo when another thread may still write them, and ask when the call answers at
 * once.
 */
package com.dortetix.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import app.config.GameConfig;
import app.dialog.PermissionDialog;
import app.dialog.WebPageDialog;
import app.net.HttpClient;
import app.share.AppConfig;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import scanner.CaptureActivity;

/** The dialogs, the permission answers, the calendar reminder and the QR scan, through the page's calls. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Reminder request shared by the calendar tests. The provider is expected to hold this title
     * and description afterwards, and the reminder's minutes column is expected to read 10, the
     * same as preminutes here.
     */
    static final String CALENDAR = "{\"title\":\"Raid\",\"description\":\"boss at 20:30\",\"hour\":20,\"minutes\":30,\"preminutes\":10}";

    /**
     * Clears every static a test may set, so that a consent flag, a scanner picture or an open web
     * dialog cannot change how the next test's start behaves.
     */
    @After
    public void tearDown() {
        // Only privacyConsentComesBeforeTheStart sets this. Left true, every later start would
        // hold the game behind the consent dialog.
        GameConfig.askConsentFirst = false;
        // The scan tests show that a null picture makes the scanner answer code 0.
        CaptureActivity.picture = null;
        // webPage() reads this instance, so a dialog left from one test must not reach the next.
        WebPageDialog.instance = null;
        AppHost.reset();
    }

    /**
     * Runs everything queued on the main looper. Page calls and clicks post their dialog work
     * there, so assertions must come after this.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Clicks the view with that id and lets the posted handling run before the caller asserts
     * anything.
     */
    static void click(PermissionDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** The URL the shown web page dialog loaded; its page as the stand-in server serves it. */
    static String webPage() {
        // The page call only posts the dialog, so the looper must run before the instance exists
        // and is showing.
        idle();
        WebPageDialog dialog = WebPageDialog.instance;
        assertTrue(dialog.isShowing());
        return shadowOf(dialog.webView).getLastLoadedUrl();
    }

    @Test
    public void agreementAsksForConsentOnce() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        // The callback cb_agree gets no answer until the user confirms.
        AppHost.call("openAgreement", "", "cb_agree");
        idle();
        PermissionDialog dialog = PermissionDialog.instance;
        assertTrue(dialog.isShowing());
        // the text scrolls above the divider and the buttons
        assertTrue(dialog.findViewById(R.id.message_scroll).getBottom() <= dialog.findViewById(R.id.view_line).getTop());
        // The exit button only shows a toast. The dialog stays up and cb_agree stays unanswered.
        click(dialog, R.id.exitgame);
        assertEquals("请您同意授权,否则您将无法使用H5 Gameapp", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Clicking zhanwei shows the privacy policy URL in the web page dialog.
        click(dialog, R.id.zhanwei);
        assertEquals(GameConfig.privacyPolicyUrl, webPage());
        WebPageDialog.instance.findViewById(R.id.webview_close).performClick();
        // Closing the web page dialog clears its static instance.
        assertNull(WebPageDialog.instance);
        // Neither the exit button nor the policy link answers the pending callback.
        assertTrue(AppHost.answersSoFar("cb_agree").isEmpty());

        click(dialog, R.id.confirm);

        assertFalse(dialog.isShowing());
        // Confirming stores the yxsy flag as true in AppConfig.
        assertTrue(AppConfig.getInstance().getBoolean("yxsy"));
        assertEquals("{\"code\":1,\"msg\":\"success\",\"finished\":true}", AppHost.answersSoFar("cb_agree").get(0).toString());
        // A repeated openAgreement answers success at once and shows no dialog, so consent is
        // asked only once.
        assertEquals("success", AppHost.ask("openAgreement", "").get(0).getString("msg"));
        assertNull(PermissionDialog.instance);
    }

    @Test
    public void webPagesOpenInTheDialog() throws Exception {
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        // An empty callback id is used because only the dialog is checked here, not an answer.
        AppHost.call("openUserAgreement", "", "");
        assertEquals(GameConfig.userAgreementUrl, webPage());
        // Fetching the loaded URL shows that the served page carries the expected heading, not
        // just that the address is right.
        assertTrue(HttpClient.fetchText(webPage()).contains("<h1>用户协议</h1>"));
        WebPageDialog.instance.findViewById(R.id.webview_close).performClick();
        AppHost.call("openPrivacyAgreement", "", "");
        assertEquals(GameConfig.privacyPolicyUrl, webPage());
        assertTrue(HttpClient.fetchText(webPage()).contains("<h1>隐私政策</h1>"));
        WebPageDialog.instance.findViewById(R.id.webview_close).performClick();
        // openWeb loads the param URL exactly as given, fragment included.
        AppHost.call("openWeb", "{\"param\":\"https://cdn.game.example/mobilegame/273/h5/agreement.html#terms\"}", "");
        assertEquals("https://cdn.game.example/mobilegame/273/h5/agreement.html#terms", webPage());
    }

    @Test
    public void privacyConsentComesBeforeTheStart() throws Exception {
        // With this flag set, start shows the consent dialog before anything is loaded.
        GameConfig.askConsentFirst = true;
        // Starts with -1 instead of a ConnectivityManager type, then reports WiFi afterwards.
        AppHost.start(-1);
        AppHost.network(ConnectivityManager.TYPE_WIFI);
        idle();
        PermissionDialog dialog = PermissionDialog.instance;
        assertTrue(dialog.isShowing());
        // The web view loads nothing while consent is still pending.
        assertNull(AppHost.loadedUrl());

        click(dialog, R.id.confirm);

        // The load follows the confirm on another thread, so the test polls for up to 20 seconds.
        AppHost.waitFor(() -> AppHost.loadedUrl() != null, 20000);
        assertTrue(AppConfig.getInstance().getBoolean("yxsy"));
    }

    /** Opens the settings from the permission dialog and comes back with the permission as given. */
    static JSONObject settingsRoundTrip(Activity activity, String param, String permission, boolean grant) throws Exception {
        // param names the permission kind and also builds the callback id; for example, scan gives
        // cb_scan.
        AppHost.call("permissionAlertObj", "{\"param\":\"" + param + "\"}", "cb_" + param);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button starts the app-details settings screen for a result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        // The permission is granted before the result comes back, so the app finds it held when it
        // checks again.
        if (grant) {
            shadowOf(app()).grantPermissions(permission);
        }
        // Settings always returns RESULT_CANCELED here. The calendar case shows that the answer
        // depends only on whether the permission is now held.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        return AppHost.answersTo("cb_" + param, 10000).get(0);
    }

    @Test
    public void permissionDialogAnswersWhatTheSettingsGave() throws Exception {
        MainActivity activity = AppHost.start(ConnectivityManager.TYPE_WIFI);

        // CAMERA is granted, so the answer has code 1.
        JSONObject scan = settingsRoundTrip(activity, "scan", "android.permission.CAMERA", true);
        assertEquals("{\"code\":1,\"msg\":\"权限授予\",\"finished\":true}", scan.toString());
        // WRITE_CALENDAR is not granted, so the answer has code 0.
        JSONObject calendar = settingsRoundTrip(activity, "calendar", "android.permission.WRITE_CALENDAR", false);
        assertEquals("{\"code\":0,\"msg\":\"权限未授予\",\"finished\":true}", calendar.toString());

        // This third prompt is dismissed with the negative button instead of going to settings.
        AppHost.call("permissionAlertObj", "{\"param\":\"calendar\"}", "cb_cancel");
        idle();
        assertEquals("需要开启日历提醒权限，请前往设置开启。", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("请求被拒绝", AppHost.answersTo("cb_cancel", 10000).get(0).getString("msg"));
        // location is not a handled kind, so it is answered at once with code -1.
        assertEquals(-1, AppHost.ask("permissionAlertObj", "{\"param\":\"location\"}").get(0).getInt("code"));
        // With no param at all, the JSONException text comes back as msg with code 0.
        JSONObject bad = AppHost.ask("permissionAlertObj", "{}").get(0);
        assertEquals(0, bad.getInt("code"));
        assertEquals("org.json.JSONException: No value for param", bad.getString("msg"));
    }

    /**
     * Reads every column of every row of a table under the calendar provider's content authority.
     * The cursor is closed by try-with-resources.
     */
    static List<ContentValuesRow> rows(String table) {
        List<ContentValuesRow> rows = new ArrayList<>();
        try (Cursor cursor = app().getContentResolver().query(Uri.parse("content://com.android.calendar/" + table), null, null, null, null)) {
            while (cursor.moveToNext()) {
                rows.add(new ContentValuesRow(cursor));
            }
        }
        return rows;
    }

    /** A provider row by column name. */
    static final class ContentValuesRow {
        final JSONObject values = new JSONObject();

        ContentValuesRow(Cursor cursor) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                try {
                    values.put(cursor.getColumnName(i), cursor.getString(i));
                } catch (Exception e) {
                    // JSONObject.put declares a checked JSONException. Rethrowing it unchecked
                    // lets rows() go without a throws clause.
                    throw new AssertionError(e);
                }
            }
        }

        String get(String column) {
            // A column that held null is never stored by put, so it reads back as null rather than
            // an empty string.
            return values.optString(column, null);
        }
    }

    @Test
    public void calendarReminderGoesIntoTheCalendar() throws Exception {
        // Both calendar permissions are granted up front, so calendarObj writes straight away
        // without asking.
        shadowOf(app()).grantPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
        AppHost.start(ConnectivityManager.TYPE_WIFI);

        // calendarObj is called twice. The provider still holds one calendar and one event
        // afterwards, so the second call adds neither.
        assertEquals("{\"code\":1,\"msg\":\"success\",\"finished\":true}", AppHost.ask("calendarObj", CALENDAR).get(0).toString());
        assertEquals(1, AppHost.ask("calendarObj", CALENDAR).get(0).getInt("code"));

        assertEquals(1, rows("calendars").size());
        assertEquals("h5game@dortetix.com", rows("calendars").get(0).get("account_name"));
        List<ContentValuesRow> events = rows("events");
        assertEquals(1, events.size());
        ContentValuesRow event = events.get(0);
        assertEquals("Raid", event.get("title"));
        assertEquals("boss at 20:30", event.get("description"));
        // This RFC 5545 rule repeats the event daily for seven occurrences in total.
        assertEquals("FREQ=DAILY;COUNT=7", event.get("rrule"));
        // The event belongs to the calendar the app created.
        assertEquals(rows("calendars").get(0).get("_id"), event.get("calendar_id"));
        // The difference is 600000 ms, which is ten minutes between start and end.
        assertEquals(600000, Long.parseLong(event.get("dtend")) - Long.parseLong(event.get("dtstart")));
        // The reminder checked is the second row of the reminders table.
        ContentValuesRow reminder = rows("reminders").get(1);
        assertEquals(event.get("_id"), reminder.get("event_id"));
        assertEquals("10", reminder.get("minutes"));

        // With description missing, the answer has code -1, whereas permissionAlertObj answers a
        // bad request with 0.
        JSONObject bad = AppHost.ask("calendarObj", "{\"title\":\"Raid\"}").get(0);
        assertEquals(-1, bad.getInt("code"));
        assertEquals("org.json.JSONException: No value for description", bad.getString("msg"));
    }

    @Test
    public void calendarAsksForItsPermissionFirst() throws Exception {
        // No calendar permission is granted, so calendarObj must request it first.
        MainActivity activity = AppHost.start(ConnectivityManager.TYPE_WIFI);

        AppHost.call("calendarObj", CALENDAR, "cb_denied");
        assertEquals(1025, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Denying the request answers the pending callback with code 0.
        AppHost.answerPermissions(activity, false);
        assertEquals("{\"code\":0,\"msg\":\"日历权限申请被拒绝\",\"finished\":true}", AppHost.answersTo("cb_denied", 10000).get(0).toString());

        AppHost.call("calendarObj", CALENDAR, "cb_granted");
        // Nothing is written while the request is pending. The event appears only after the grant.
        assertTrue(rows("events").isEmpty());
        AppHost.answerPermissions(activity, true);
        assertEquals(1, AppHost.answersTo("cb_granted", 10000).get(0).getInt("code"));
        assertEquals("Raid", rows("events").get(0).get("title"));
    }

    /** A picture of a QR code, as the camera would see it. */
    static Bitmap qrCode(String text) throws Exception {
        // Encodes the text at 200 by 200, the same size as the bitmap, so each matrix cell maps to
        // exactly one pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Set bits become black and the rest white, giving the decoder a two-tone picture.
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** Runs the scanner the app started and hands its result back; returns the page's answer. */
    static JSONObject scan(MainActivity activity, String callbackId) throws Exception {
        // The app started the scanner for a result with request code 2027. The test builds that
        // activity itself from the same intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2027, started.requestCode);
        // Only create() is run, and the result is read right afterwards, so CaptureActivity has
        // set its result by the end of creation.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).create().get();
        // The scanner's result code and intent are handed back to MainActivity, as if the scanner
        // had finished.
        shadowOf(activity).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return AppHost.answersTo(callbackId, 10000).get(0);
    }

    @Test
    public void scanAnswersTheDecodedText() throws Exception {
        shadowOf(app()).grantPermissions("android.permission.CAMERA");
        MainActivity activity = AppHost.start(ConnectivityManager.TYPE_WIFI);
        // The picture is set before the call. The scanner only reads it when scan() creates the
        // scanner.
        CaptureActivity.picture = qrCode("https://cdn.game.example/invite?code=A17");

        AppHost.call("scanObj", "", "cb_scan");

        // msg holds the decoded text. org.json escapes its slashes in toString.
        assertEquals("{\"code\":1,\"msg\":\"https:\\/\\/cdn.game.example\\/invite?code=A17\",\"finished\":true}", scan(activity, "cb_scan").toString());
        CaptureActivity.picture = null;
        AppHost.call("scanObj", "", "cb_empty");
        assertEquals("{\"code\":0,\"msg\":\"没有扫描到二维码\",\"finished\":true}", scan(activity, "cb_empty").toString());
    }

    @Test
    public void scanAsksForTheCamera() throws Exception {
        MainActivity activity = AppHost.start(ConnectivityManager.TYPE_WIFI);

        AppHost.call("scanObj", "", "cb_denied");
        // 1026 is the request code used for the camera permission.
        assertEquals(1026, shadowOf(activity).getLastRequestedPermission().requestCode);
        AppHost.answerPermissions(activity, false);
        // A camera denial answers -1, whereas a calendar denial answers 0.
        assertEquals("{\"code\":-1,\"msg\":\"相机权限申请被拒绝\",\"finished\":true}", AppHost.answersTo("cb_denied", 10000).get(0).toString());

        AppHost.call("scanObj", "", "cb_granted");
        AppHost.answerPermissions(activity, true);
        // The picture is set after the grant but before scan() builds the scanner, which is early
        // enough.
        CaptureActivity.picture = qrCode("room-42");
        assertEquals("room-42", scan(activity, "cb_granted").getString("msg"));
    }
}
