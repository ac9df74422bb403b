package com.eltatix.szapp.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

/**
 * Base of every @Table class. A row is saved from the model's @Column fields and found again
 * through Query; the primary key column identifies the row for update and delete.
 */
public abstract class Model implements QueryResult {

    public interface OnSavedCallback {
        void onSaved();
    }

    public interface OnDeletedCallback {
        void onDeleted();
    }

    /**
     * Inserts the row, or replaces the row with the same key. A new auto-increment model gets
     * the id SQLite assigned.
     */
    public boolean save() {
        SQLiteDatabase db = DbOpenHelper.getInstance();
        ContentValues values = Utils.getContentValues(this);
        long rowId = db.insertWithOnConflict(Utils.getTableName(getClass()), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId == -1) {
            return false;
        }
        Utils.ColumnField key = Utils.getKey(getClass());
        if (key.autoIncrement) {
            key.set(this, key.field.getType() == int.class ? (Object) (int) rowId : (Object) rowId);
        }
        return true;
    }

    public void saveAsync(final OnSavedCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return save();
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                if (saved && callback != null) {
                    callback.onSaved();
                }
            }
        }.execute();
    }

    public void delete() {
        Utils.ColumnField key = Utils.getKey(getClass());
        DbOpenHelper.getInstance().delete(Utils.getTableName(getClass()), key.name + " = ?",
                new String[]{String.valueOf(key.get(this))});
    }

    public void deleteAsync() {
        deleteAsync(null);
    }

    public void deleteAsync(final OnDeletedCallback callback) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                delete();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (callback != null) {
                    callback.onDeleted();
                }
            }
        }.execute();
    }
}
