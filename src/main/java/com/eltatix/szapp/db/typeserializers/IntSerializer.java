/*
 * Writes an Integer field to ContentValues as is and reads it back with Cursor.getInt, finding the
 * column by name and throwing when the row has no such column.
 */
package com.eltatix.szapp.db.typeserializers;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Stores Integer columns as INTEGER.
 */
public class IntSerializer implements TypeSerializer<Integer> {

    @Override
    public SqlType getSqlType() {
        return SqlType.INTEGER;
    }

    @Override
    public void pack(Integer value, ContentValues contentValues, String key) {
        contentValues.put(key, value);
    }

    @Override
    public Integer unpack(Cursor cursor, String key) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(key));
    }
}
