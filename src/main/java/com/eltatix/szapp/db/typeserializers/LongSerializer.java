/*
 * Writes a Long field to ContentValues and reads it back with Cursor.getLong;
 * getColumnIndexOrThrow makes a missing column an exception instead of a wrong read.
 */
package com.eltatix.szapp.db.typeserializers;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Stores Long columns as INTEGER.
 */
public class LongSerializer implements TypeSerializer<Long> {

    @Override
    public SqlType getSqlType() {
        return SqlType.INTEGER;
    }

    @Override
    public void pack(Long value, ContentValues contentValues, String key) {
        contentValues.put(key, value);
    }

    @Override
    public Long unpack(Cursor cursor, String key) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(key));
    }
}
