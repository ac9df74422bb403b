package com.eltatix.szapp.db;

import android.database.Cursor;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The rows of a ManyQuery, read from the cursor as they are iterated. asList reads them all and
 * closes the cursor.
 */
public class CursorList<T extends Model> implements Iterable<T>, Closeable {

    private final Cursor cursor;
    private final Class<T> type;

    CursorList(Cursor cursor, Class<T> type) {
        this.cursor = cursor;
        this.type = type;
    }

    public int size() {
        return cursor.getCount();
    }

    @Override
    public Iterator<T> iterator() {
        return new CursorIterator<>(cursor, type);
    }

    public List<T> asList() {
        List<T> list = new ArrayList<>(size());
        for (T item : this) {
            list.add(item);
        }
        close();
        return list;
    }

    @Override
    public void close() {
        cursor.close();
    }
}
