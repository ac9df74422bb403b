package com.eltatix.szapp.ui.letter;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.db.Model;
import com.eltatix.szapp.db.Query;
import com.eltatix.szapp.model.Contacts;
import com.eltatix.szapp.model.ContactsLog;
import com.eltatix.szapp.model.Friend;

import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the letter screens' tests share: waiting through the screens' delayed updates, reading rows. */
final class Screens {

    private Screens() {
    }

    /** Runs the app (its delayed @UiThread steps too: the clock moves on) until the condition holds. */
    static void until(LocalBackend server, BooleanSupplier condition) {
        server.settleUntil(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** The data rows a list shows (its adapter's rows less header and footer rows). */
    static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row view the list's adapter makes for that position. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Empties the app's local contacts store (friends, requests, phone book): it stays open across
     * the tests of one run, as it would across the app's screens.
     */
    static void clearLocalContacts() {
        for (Class<? extends Model> table : Arrays.asList(Friend.class, ContactsLog.class, Contacts.class)) {
            for (Model row : Query.all(table).get().asList()) {
                row.delete();
            }
        }
    }

    /** Types the text in a search box and presses the keyboard's search key. */
    static void search(EditText box, String text) {
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
