package com.brivanix.kuaibao.calendar.add;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Test stand-in for the device's calendar provider (com.android.calendar): calendars, events,
 * reminders and attendees kept in an in-memory SQLite database; a column is added the first time
 * a value for it arrives. Instances are not expanded (their query answers null).
 */
public class FakeCalendarProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, uid2445 TEXT)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, minutes INTEGER)");
        db.execSQL("CREATE TABLE attendees (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER, attendeeName TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        return table.equals("instances") ? null : table;
    }

    private static String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 1 && segments.get(1).matches("\\d+")) {
            String byId = "_id=" + segments.get(1);
            return selection == null ? byId : "(" + selection + ") AND " + byId;
        }
        return selection;
    }

    private void addColumns(String table, ContentValues values) {
        java.util.Set<String> columns = new java.util.HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                columns.add(c.getString(1));
            }
        }
        for (String key : values.keySet()) {
            if (!columns.contains(key)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + key);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String table = table(uri);
        return table == null ? null : db.query(table, projection, where(uri, selection), args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        addColumns(table, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), db.insert(table, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String table = table(uri);
        addColumns(table, values);
        return db.update(table, values, where(uri, selection), args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
