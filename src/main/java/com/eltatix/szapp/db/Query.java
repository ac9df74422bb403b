/*
 * Builds read queries for models. one and many only wrap the SQL and arguments; their get methods
 * later call rawQuery, which binds each argument into the compiled statement before the cursor is
 * made. all selects every column of the type's @Table.
 */
package com.eltatix.szapp.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

/**
 * Entry point for reads: hand-written SQL with ? placeholders, filled from args in order.
 */
public final class Query {

    private Query() {
    }

    public static <T extends Model> OneQuery<T> one(Class<T> type, String sql, Object... args) {
        return new OneQuery<>(type, sql, args);
    }

    public static <T extends Model> ManyQuery<T> many(Class<T> type, String sql, Object... args) {
        return new ManyQuery<>(type, sql, args);
    }

    public static <T extends Model> ManyQuery<T> all(Class<T> type) {
        return many(type, "SELECT * FROM " + Utils.getTableName(type));
    }

    /** Runs sql binding each arg by its own type: numbers as numbers, null as NULL, else text. */
    static Cursor rawQuery(String sql, final Object[] args) {
        // A custom cursor factory is used because the selection args of rawQuery take only
        // strings; binding here keeps numbers numeric.
        return DbOpenHelper.getInstance().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                                    SQLiteQuery query) {
                // Placeholders are numbered from 1, so args[0] fills the first ?; for example args
                // {5, "a"} bind 5 as a long and "a" as text.
                for (int i = 0; i < args.length; i++) {
                    Object arg = args[i];
                    if (arg == null) {
                        query.bindNull(i + 1);
                    } else if (arg instanceof Double || arg instanceof Float) {
                        query.bindDouble(i + 1, ((Number) arg).doubleValue());
                    } else if (arg instanceof Number) {
                        query.bindLong(i + 1, ((Number) arg).longValue());
                    } else {
                        query.bindString(i + 1, arg.toString());
                    }
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }
}
