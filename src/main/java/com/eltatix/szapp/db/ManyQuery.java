package com.eltatix.szapp.db;

/**
 * A query for a list of models; get() runs it.
 */
public class ManyQuery<T extends Model> {

    private final Class<T> type;
    private final String sql;
    private final Object[] args;

    ManyQuery(Class<T> type, String sql, Object[] args) {
        this.type = type;
        this.sql = sql;
        this.args = args;
    }

    public CursorList<T> get() {
        return new CursorList<>(Query.rawQuery(sql, args), type);
    }
}
