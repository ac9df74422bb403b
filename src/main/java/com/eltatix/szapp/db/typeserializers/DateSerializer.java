/*
 * Converts a Date field to its epoch milliseconds for ContentValues and rebuilds the Date from the
 * column's long value; for example new Date(0) is stored as 0.
 */
package com.eltatix.szapp.db.typeserializers;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

/**
 * Stores Date columns as INTEGER milliseconds, so they sort by time.
 */
public class DateSerializer implements TypeSerializer<Date> {

    @Override
    public SqlType getSqlType() {
        return SqlType.INTEGER;
    }

    @Override
    public void pack(Date value, ContentValues contentValues, String key) {
        contentValues.put(key, value.getTime());
    }

    @Override
    public Date unpack(Cursor cursor, String key) {
        return new Date(cursor.getLong(cursor.getColumnIndexOrThrow(key)));
    }
}
