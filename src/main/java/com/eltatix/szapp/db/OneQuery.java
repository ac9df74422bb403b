package com.eltatix.szapp.db;

import android.database.Cursor;

/**
 * A query for a single model: the first row of the result, or null when there is none.
 */
public class OneQuery<T extends Model> {

    private final Class<T> type;
    private final String sql;
    private final Object[] args;

    OneQuery(Class<T> type, String sql, Object[] args) {
        this.type = type;
        this.sql = sql;
        this.args = args;
    }

    public T get() {
        Cursor cursor = Query.rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? Utils.getResultFromCursor(type, cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
