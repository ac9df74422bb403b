/*
 * Writes a String field to ContentValues and reads the text back with Cursor.getString, finding
 * the column by name and throwing when the row lacks it.
 */
package com.eltatix.szapp.db.typeserializers;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Stores String columns as TEXT.
 */
public class StringSerializer implements TypeSerializer<String> {

    @Override
    public SqlType getSqlType() {
        return SqlType.TEXT;
    }

    @Override
    public void pack(String value, ContentValues contentValues, String key) {
        contentValues.put(key, value);
    }

    @Override
    public String unpack(Cursor cursor, String key) {
        return cursor.getString(cursor.getColumnIndexOrThrow(key));
    }
}
