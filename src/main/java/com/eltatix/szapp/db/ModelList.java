/*
 * Keeps models in a list and saves or deletes them all inside one database transaction, so a
 * failing save rolls back the rows saved before it. The async variants run the same work on an
 * AsyncTask and report on the main thread.
 */
package com.eltatix.szapp.db;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.util.ArrayList;

/**
 * A list of models saved or deleted together, in one transaction.
 */
public class ModelList<T extends Model> extends ArrayList<T> {

    public interface OnAllSavedCallback {
        void onAllSaved();
    }

    /**
     * Reads every row of the cursor list; asList also closes its cursor.
     */
    public static <T extends Model> ModelList<T> from(CursorList<T> cursorList) {
        ModelList<T> list = new ModelList<>();
        list.addAll(cursorList.asList());
        return list;
    }

    public boolean saveAll() {
        SQLiteDatabase db = DbOpenHelper.getInstance();
        db.beginTransaction();
        try {
            for (T model : this) {
                if (!model.save()) {
                    // Returning here skips setTransactionSuccessful, so endTransaction in finally
                    // rolls back the saves done so far.
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public void saveAllAsync() {
        saveAllAsync(null);
    }

    public void saveAllAsync(final OnAllSavedCallback callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return saveAll();
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                // The callback runs only when every save succeeded; a failure is silent.
                if (saved && callback != null) {
                    callback.onAllSaved();
                }
            }
        }.execute();
    }

    public void deleteAll() {
        SQLiteDatabase db = DbOpenHelper.getInstance();
        db.beginTransaction();
        try {
            for (T model : this) {
                model.delete();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteAllAsync() {
        // Runs the transactional delete off the main thread, with no completion callback.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                deleteAll();
                return null;
            }
        }.execute();
    }
}
