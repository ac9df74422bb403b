package com.eltatix.szapp.db.asset;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a database shipped in the app's assets as databases/NAME. On first use the asset is
 * copied to the app's database directory; from then on that copy is opened and written.
 */
public class SQLiteAssetHelper extends SQLiteOpenHelper {

    private static final String TAG = "SQLiteAssetHelper";
    private static final String ASSET_DIR = "databases";

    private final Context context;
    private final String name;

    public SQLiteAssetHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.name = name;
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        copyDatabaseFromAssets();
        return super.getWritableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        copyDatabaseFromAssets();
        return super.getReadableDatabase();
    }

    /** Copies the shipped database unless a copy already exists. */
    private void copyDatabaseFromAssets() {
        File target = context.getDatabasePath(name);
        if (target.exists()) {
            return;
        }
        if (isDebug()) {
            Log.d(TAG, "copying " + ASSET_DIR + "/" + name + " to " + target);
        }
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(ASSET_DIR + "/" + name);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            target.delete();
            throw new IllegalStateException("Missing database asset " + ASSET_DIR + "/" + name, e);
        }
    }

    /** Subclasses return true to log the copy. */
    public boolean isDebug() {
        return false;
    }

    /** The tables come with the asset, which carries the current version. */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
