package com.eltatix.szapp;

import android.app.Application;

import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.util.SharedPrefsUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.ServerSocket;

/**
 * Points the app at this machine, the app's own way (SharedPreferences isSharedPrefs with rpcUrl,
 * baseUrl and imageUrl), so that no test sends a request to the hosts the shipped settings name.
 */
public final class LocalHost {

    private LocalHost() {
    }

    /** A loopback port that nothing listens on: every call fails at once as a network error. */
    public static String closedPort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void pointAt(String base) {
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefsUtil.putBooleanValue(app, "isSharedPrefs", true);
        SharedPrefsUtil.putStringValue(app, "rpcUrl", base + "/rpc");
        SharedPrefsUtil.putStringValue(app, "baseUrl", base);
        SharedPrefsUtil.putStringValue(app, "imageUrl", base + "/img");
        // CcmallClient keeps the application it saw first; Robolectric makes a new one per test.
        try {
            Field field = CcmallClient.class.getDeclaredField("application");
            field.setAccessible(true);
            field.set(null, (BaseApplication) app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
