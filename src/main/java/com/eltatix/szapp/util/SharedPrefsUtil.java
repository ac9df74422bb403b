/*
 * Typed get and put wrappers over one private SharedPreferences file. Each call fetches the
 * preferences from the context it is given. Getters return defValue when the key is absent.
 */
package com.eltatix.szapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and session values, kept in one SharedPreferences file.
 */
public class SharedPrefsUtil {

    private static final String PREFS_NAME = "szapp";

    /**
     * Within a process, getSharedPreferences returns the same cached instance for a given name, so
     * fetching it on each access does not reread the file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getIntValue(Context context, String key, int defValue) {
        // A key stored under a different type makes the typed getter throw ClassCastException
        // instead of returning defValue.
        return prefs(context).getInt(key, defValue);
    }

    public static void putIntValue(Context context, String key, int value) {
        // commit writes to disk on the calling thread before it returns, so the value is stored
        // once the put call ends; the other put methods work the same way.
        prefs(context).edit().putInt(key, value).commit();
    }

    public static boolean getBooleanValue(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBooleanValue(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putStringValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static long getLongValue(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void putLongValue(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }
}
