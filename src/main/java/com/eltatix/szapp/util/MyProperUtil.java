/*
 * Reads the asset properties file lazily on the first call, then returns the same Properties
 * object every time after that. The method is synchronized, so two threads making the first call
 * together read the file once.
 */
package com.eltatix.szapp.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the settings shipped with the app (assets/config.properties: rpcUrl, baseUrl, imageUrl).
 * The file is read once and kept.
 */
public class MyProperUtil {

    private static final String FILE_NAME = "config.properties";

    private static Properties properties;

    public static synchronized Properties getProperties(Context context) {
        if (properties == null) {
            Properties loaded = new Properties();
            try {
                InputStream in = context.getAssets().open(FILE_NAME);
                // The inner finally closes the stream even when load fails.
                try {
                    loaded.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // A missing or unreadable file throws here. The field stays null, so the next call
                // tries again.
                throw new IllegalStateException("cannot read assets/" + FILE_NAME, e);
            }
            // The field is set only after a full load, so a failed read never leaves a half-filled
            // object cached.
            properties = loaded;
        }
        return properties;
    }
}
