package com.eltatix.szapp.ui.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.eltatix.szapp.LocalBackend;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * What a person does on the account screens: types, taps and waits for what the app answers. The
 * waits are on what shows (a toast, the next screen), as a first call can take longer than the
 * server's quiet time.
 */
final class Steps {

    private final LocalBackend server;

    Steps(LocalBackend server) {
        this.server = server;
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Taps the view and returns the toast it brings up. */
    String toast(Activity screen, int view) {
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(view).performClick();
        server.settleUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the screen the app starts next, checks it is the one expected, and opens it. */
    <T extends Activity> T next(Activity from, Class<T> screen) {
        server.settleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
