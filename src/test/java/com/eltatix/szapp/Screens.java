package com.eltatix.szapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Opens the screens a test reaches, as the app starts them, and answers the pickers they start. */
public final class Screens {

    private Screens() {
    }

    /** The user pulls a pull-to-refresh list's end: its listener asks for the next page. */
    @SuppressWarnings("unchecked")
    public static void pullUp(PullToRefreshListView view) {
        try {
            java.lang.reflect.Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            listener.setAccessible(true);
            ((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(view)).onPullUpToRefresh(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen an intent names (one the app handed to startActivity), through onResume. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the picker the screen started last (a region, a bank), tapping in its list the row
     * showing each text in turn (or the row at a position), and hands the picker's answer back.
     */
    public static void pick(Activity screen, int listId, Object... rows) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        Activity picker = open(started);
        ListView list = (ListView) picker.findViewById(listId);
        for (Object row : rows) {
            if (row instanceof Integer) {
                shadowOf(list).performItemClick((Integer) row);
            } else {
                tapRow(list, (String) row);
            }
        }
        shadowOf(screen).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Taps the first row of a list whose views show this text (waiting a while for the rows). */
    public static void tapRow(ListView list, String text) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (textOf(list.getAdapter().getView(i, null, list)).contains(text)) {
                    shadowOf(list).performItemClick(i);
                    return;
                }
            }
            Thread.yield();
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The text a screen's TextView shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** All the text a view shows, its children's included. */
    public static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(textOf(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
