package com.eltatix.szapp.db.typeserializers;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * TypeSerializers convert field types to and from their database representation.
 */
public interface TypeSerializer<T> {
    /**
     * The SQLite equivalent of this type, eg TEXT for a String.
     */
    public SqlType getSqlType();

    /**
     * Use this to set the basic Java type into the {@link android.content.ContentValues} database.
     * @param value
     *      The basic Java type to write to the database
     * @param contentValues
     *      {@link android.content.ContentValues} to use to write properties.
     * @param key
     *      The key with which to store the value.
     */
    public void pack(T value, ContentValues contentValues, String key);

    /**
     * Use this to read and reconstruct a basic Java type from a provided cursor.
     * @param cursor
     *      Cursor containing the data.
     * @param key
     *      The key to extract the data at
     * @return
     *      The by-value unpacked type.
     */
    public T unpack(Cursor cursor, String key);
}
