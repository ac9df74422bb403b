/*
 * Stand-in for the GeTui push SDK's PushManager (com.igexin.sdk), which no registry serves. A small
 * replacement written for this project from its caller (ui/MainActivity): it delivers no pushes; it
 * registers the install with a client id that is generated once and kept in its own
 * SharedPreferences file, so the id stays the same for the life of the install.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    private static final String PREFS = "push_manager";
    private static final String KEY_CLIENT_ID = "clientid";

    private static PushManager instance;

    private boolean initialized;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** Registers this install: makes its client id on the first run. */
    public synchronized void initialize(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(KEY_CLIENT_ID, null) == null) {
            String id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, id).commit();
        }
        initialized = true;
    }

    /** The install's client id, or null while the service has not been initialised. */
    public synchronized String getClientid(Context context) {
        if (!initialized) {
            return null;
        }
        return prefs(context).getString(KEY_CLIENT_ID, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
