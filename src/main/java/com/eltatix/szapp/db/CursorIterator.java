/*
 * Walks a Cursor row by row and builds a Model of the given class from each row with
 * Utils.getResultFromCursor, moving the cursor before every read; remove is unsupported.
 */
package com.eltatix.szapp.db;

import android.database.Cursor;

import java.util.Iterator;

class CursorIterator<T extends Model> implements Iterator<T> {

    private Cursor cursor;
    private Class<T> type;
    private int count;
    /**
     * -1 means no row read yet; next() increments first, so the first call reads row 0.
     */
    private int pos = -1;

    CursorIterator(Cursor cursor, Class<T> type) {
        this.cursor = cursor;
        this.type = type;
        // A null cursor counts as 0 rows, so hasNext() is false from the start.
        this.count = cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public boolean hasNext() {
        return pos + 1 < count;
    }

    @Override
    public T next() {
        pos++;
        cursor.moveToPosition(pos);
        return Utils.getResultFromCursor(type, cursor);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
