// Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
// lacks: the calendars, events and reminders tables, kept in memory. An insert answers the new row's
// URI, a query the table's rows (or the one row its URI names), a delete by row URI removes that row.
// As on a device, a calendar is only inserted by a sync adapter (caller_is_syncadapter in the URI).
// The start command and the tests register it (Robolectric.setupContentProvider).
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarProvider extends ContentProvider {
    public static final String AUTHORITY = "com.android.calendar";

    private final Map<String, List<ContentValues>> tables = new HashMap<>();
    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    private List<ContentValues> rows(Uri uri) {
        return tables.computeIfAbsent(uri.getPathSegments().get(0), table -> new ArrayList<>());
    }

    /** The row id a URI such as content://com.android.calendar/events/7 names, or -1. */
    private static long rowId(Uri uri) {
        return uri.getPathSegments().size() > 1 ? ContentUris.parseId(uri) : -1;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (uri.getPathSegments().get(0).equals("calendars") && !"true".equals(uri.getQueryParameter("caller_is_syncadapter"))) {
            return null;
        }
        // Rows are stored without checks, while a device refuses an event that lacks a calendar, a
        // start or a time zone.
        ContentValues row = new ContentValues(values);
        row.put("_id", ++lastId);
        rows(uri).add(row);
        return ContentUris.withAppendedId(new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendPath(uri.getPathSegments().get(0)).build(), lastId);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Set<String> columns = new LinkedHashSet<>();
        columns.add("_id");
        for (ContentValues row : rows(uri)) {
            columns.addAll(row.keySet());
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows(uri)) {
            if (rowId(uri) < 0 || row.getAsLong("_id") == rowId(uri)) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : columns) {
                    builder.add(row.get(column));
                }
            }
        }
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int before = rows(uri).size();
        // A table URI deletes nothing here, whatever the selection, while a device deletes the
        // rows the selection matches.
        rows(uri).removeIf(row -> row.getAsLong("_id") == rowId(uri));
        return before - rows(uri).size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
