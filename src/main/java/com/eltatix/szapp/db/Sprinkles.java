package com.eltatix.szapp.db;

import android.content.Context;

/**
 * Holds the application context the database is opened with. getInstance must run once, at
 * application start, before any query or save.
 */
public final class Sprinkles {

    static Sprinkles sInstance;

    Context mContext;

    private Sprinkles(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized Sprinkles getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Sprinkles(context);
        }
        return sInstance;
    }
}
