/*
 * Opens the SQLite database eltatix.db at version 1 through SQLiteAssetHelper and keeps one
 * writable SQLiteDatabase in a static field, so all callers share that handle.
 */
package com.eltatix.szapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.eltatix.szapp.db.asset.SQLiteAssetHelper;

class DbOpenHelper extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "eltatix.db";
    private static final int DATABASE_VERSION = 1;

    private static SQLiteDatabase sInstance;

    private boolean isDebug = false;

    private DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds the database on the first call using the context in Sprinkles.sInstance, which must
     * already be set; synchronized so that concurrent first calls create only one helper.
     */
    static synchronized SQLiteDatabase getInstance() {
        if (sInstance == null) {
            DbOpenHelper dbOpenHelper = new DbOpenHelper(Sprinkles.sInstance.mContext);
            sInstance = dbOpenHelper.getWritableDatabase();
        }

        return sInstance;
    }

    @Override
    public boolean isDebug() {
        return isDebug;
    }

}
