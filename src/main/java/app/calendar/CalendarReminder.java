/*
 * Writes a daily reminder into the device calendar through the calendar content provider, asking
 * for calendar permission first. addReminder keeps its arguments in static fields so the
 * no-argument overload can repeat the same request later. When permission is already held, it
 * deletes events with the same title and then inserts a fresh one. insertReminder gets a calendar
 * id from checkCalendarAccount, which creates a local account through addCalendarAccount when none
 * exists and then queries again. It adds the event and one alert row, and reports the outcome to
 * the web page through CallbackDispatcher. Every method except the no-argument addReminder first
 * offers its call to PatchProxy and skips its own body when that reports the call as handled.
 */
package app.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import app.config.GameConfig;
import app.web.bridge.CallbackDispatcher;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarReminder {
    /**
     * Set by the first addReminder call that finds it null, and kept after that. The delete and
     * insert steps do nothing while it is null.
     */
    public static Context appContext;
    /**
     * eventTitle through advanceMinutes hold the arguments of the most recent addReminder call.
     * They are written before the permission check, so a call that is refused can still be
     * replayed.
     */
    public static String eventTitle;
    public static String eventNote;
    /**
     * Patch hook passed to each PatchProxy.proxy call in this class.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    public static int hour;
    public static int minute;
    public static int advanceMinutes;

    /** Adds the reminder of the last call again, once the calendar permission has been granted. */
    public static void addReminder() {
        addReminder(eventTitle, eventNote, hour, minute, advanceMinutes, appContext);
    }

    /**
     * insertReminder applies hourOfDay and minuteOfHour to today's date. minutesBefore becomes the
     * alert's lead time. When the permission check returns false, checkCalendarPermissions has
     * already asked the user, and nothing is written during this call.
     */
    public static void addReminder(String title, String note, int hourOfDay, int minuteOfHour, int minutesBefore, Context context) {
        // When PatchProxy reports that a patch handled the call, the body below is skipped.
        if (PatchProxy.proxy(new Object[]{title, note, new Integer(hourOfDay), new Integer(minuteOfHour), new Integer(minutesBefore), context}, null, changeQuickRedirect, true, 778, new Class[]{String.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Context.class}, Void.TYPE).isSupported) {
            return;
        }
        // Only the first context given is kept; later calls reuse it even if they pass another
        // one.
        if (appContext == null) {
            appContext = context;
        }
        eventTitle = title;
        eventNote = note;
        hour = hourOfDay;
        minute = minuteOfHour;
        advanceMinutes = minutesBefore;
        // Deleting before inserting keeps one event per title, so calling twice with the same
        // title leaves a single event rather than two.
        if (PermissionManager.getInstance().checkCalendarPermissions().booleanValue()) {
            removeReminder(title);
            insertReminder(title, note, hourOfDay, minuteOfHour, minutesBefore);
        }
    }

    private static void removeReminder(String title) {
        if (!PatchProxy.proxy(new Object[]{title}, null, changeQuickRedirect, true, 779, new Class[]{String.class}, Void.TYPE).isSupported && appContext != null) {
            // Queries every event in every calendar, with no projection, filter or order, and
            // walks all rows comparing titles.
            Cursor cursor = appContext.getContentResolver().query(Uri.parse("content://com.android.calendar/events"), (String[]) null, (String) null, (String[]) null, (String) null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            String rowTitle = cursor.getString(cursor.getColumnIndex("title"));
                            // A null or empty title matches no row, so nothing is deleted. equals
                            // is called on the argument, so a row with a null title is simply
                            // skipped.
                            if (!TextUtils.isEmpty(title) && title.equals(rowTitle)) {
                                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                                // Each match is deleted through its own URI, built by appending
                                // the row's _id. A result of -1 ends the scan early.
                                if (appContext.getContentResolver().delete(ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/events"), (long) id), (String) null, (String[]) null) == -1) {
                                    break;
                                }
                            }
                            cursor.moveToNext();
                        }
                    }
                } finally {
                    // The cursor is closed even if reading a column throws.
                    cursor.close();
                }
            }
        }
    }

    private static void insertReminder(String title, String note, int hourOfDay, int minuteOfHour, int minutesBefore) {
        if (PatchProxy.proxy(new Object[]{title, note, new Integer(hourOfDay), new Integer(minuteOfHour), new Integer(minutesBefore)}, null, changeQuickRedirect, true, 781, new Class[]{String.class, String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported || appContext == null) {
            return;
        }
        // A negative id means no calendar exists and none could be created. In that case nothing
        // is inserted and no callback is sent.
        int calId = checkCalendarAccount(appContext);
        if (calId >= 0) {
            Calendar calendar = Calendar.getInstance();
            // The hour and minute are set in the device's default time zone. Date,
            // seconds and milliseconds keep the current moment's values. Example: called at
            // 09:15:42 with 20 and 30, start is today at 20:30:42 and end is 20:40:42, 600,000 ms
            // later.
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minuteOfHour);
            long start = calendar.getTime().getTime();
            // Each event lasts ten minutes.
            calendar.setTimeInMillis(10 * 60000 + start);
            long end = calendar.getTime().getTime();
            ContentValues event = new ContentValues();
            event.put("title", title);
            event.put("description", note);
            event.put("calendar_id", Integer.valueOf(calId));
            event.put("dtstart", Long.valueOf(start));
            event.put("dtend", Long.valueOf(end));
            // The alarm flag, the daily rule with a count of seven, and the fixed event time zone
            // make the event repeat for seven days, starting today.
            event.put("hasAlarm", 1);
            event.put("rrule", "FREQ=DAILY;COUNT=7");
            event.put("eventTimezone", "Asia/Shanghai");
            // Returns the new event's URI, whose last segment is its id. On null, no reminder row
            // is added and the page hears nothing.
            Uri newEvent = appContext.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), event);
            if (newEvent != null) {
                ContentValues values = new ContentValues();
                values.put("event_id", Long.valueOf(ContentUris.parseId(newEvent)));
                // The alarm fires minutesBefore before each occurrence.
                values.put("minutes", Integer.valueOf(minutesBefore));
                // Method 1 is the provider's alert method.
                values.put("method", 1);
                if (appContext.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), values) == null) {
                    // The page gets code 0 when the reminder row could not be inserted and 1 when
                    // it was. The event row stays in both cases.
                    CallbackDispatcher.dispatch("calendarObj", 0, "fail", true);
                } else {
                    CallbackDispatcher.dispatch("calendarObj", 1, "success", true);
                }
            }
        }
    }

    /**
     * Returns the _id of the first row the provider lists for calendars, with no filter or order.
     * It returns -1 when the query gives no cursor or no rows, and closes the cursor on every path
     * after it is opened.
     */
    public static int queryCalendarId(Context context) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 776, new Class[]{Context.class}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return ((Integer) proxyResult.result).intValue();
        }
        Cursor userCursor = context.getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"), (String[]) null, (String) null, (String[]) null, (String) null);
        if (userCursor == null) {
            return -1;
        }
        try {
            if (userCursor.getCount() <= 0) {
                return -1;
            }
            userCursor.moveToFirst();
            int columnIndex = userCursor.getColumnIndex("_id");
            return userCursor.getInt(columnIndex);
        } finally {
            userCursor.close();
        }
    }

    // Returns the first calendar id, creating a local calendar account when none exists.
    private static int checkCalendarAccount(Context context) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 775, new Class[]{Context.class}, Integer.TYPE);
        if (proxyResult.isSupported) {
            return ((Integer) proxyResult.result).intValue();
        }
        // The id is read back with queryCalendarId instead of using the row id addCalendarAccount
        // returned. If creation fails, the result stays -1.
        int calId = queryCalendarId(context);
        if (calId < 0) {
            long newId = addCalendarAccount(context);
            calId = newId >= 0 ? queryCalendarId(context) : -1;
        }
        return calId;
    }

    /**
     * Creates a calendar owned by the app, with names and owner taken from GameConfig and the
     * device's default time zone. Returns the new row id, or -1 when the insert gives no URI.
     */
    private static long addCalendarAccount(Context context) {
        long id;
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, 777, new Class[]{Context.class}, Long.TYPE);
        if (proxyResult.isSupported) {
            return ((Long) proxyResult.result).longValue();
        }
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put("name", GameConfig.userName);
        value.put("account_name", GameConfig.userEmail);
        value.put("account_type", GameConfig.packageName);
        value.put("calendar_displayName", GameConfig.gameName);
        value.put("visible", 1);
        value.put("calendar_color", Color.BLUE);
        value.put("calendar_access_level", CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put("sync_events", 1);
        value.put("calendar_timezone", timeZone.getID());
        value.put("ownerAccount", GameConfig.userEmail);
        value.put("canOrganizerRespond", 0);
        // The provider accepts new calendars only from a sync adapter. The URI therefore carries
        // caller_is_syncadapter plus an account name and type, matching the values put above.
        Uri calendarUri = Uri.parse("content://com.android.calendar/calendars").buildUpon().appendQueryParameter("caller_is_syncadapter", "true").appendQueryParameter("account_name", GameConfig.userEmail).appendQueryParameter("account_type", GameConfig.packageName).build();
        Uri result = context.getContentResolver().insert(calendarUri, value);
        if (result == null) {
            id = -1;
        } else {
            id = ContentUris.parseId(result);
        }
        return id;
    }
}
