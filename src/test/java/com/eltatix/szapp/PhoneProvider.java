package com.eltatix.szapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * What the phone's own providers hold (the gallery's MediaStore, the contacts), for screens that
 * read them: a test inserts rows through the ContentResolver, as the phone holds them, and a query
 * gives them back with the columns asked for.
 */
public final class PhoneProvider extends ContentProvider {

    private final List<ContentValues> rows = new ArrayList<>();

    /** Serves the provider of this authority ("media", "com.android.contacts") in this test. */
    public static void serve(String authority) {
        Robolectric.buildContentProvider(PhoneProvider.class).create(authority);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
