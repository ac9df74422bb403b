/*
 * Checks the new-followers screen, opened from the friend list's first row by logged-in member 1.
 * Of two new followers, the first is followed back, which stores a follows row and removes that
 * person from the list. The second is ignored by a long press and a confirm, which marks the
 * server's follow row as ignored. A fresh screen then shows the empty state, since the server no
 * longer lists either person.
 */
package com.eltatix.szapp.ui.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** New followers, followed back or ignored. */
@RunWith(RobolectricTestRunner.class)
public class FriendNewActivityTest {

    /**
     * A class rule: one server instance serves this class.
     */
    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        // Each test starts aimed at the server and logged in as member 1.
        server.pointApp();
        server.logIn();
    }

    @Test
    public void followOneBackAndIgnoreTheOther() {
        Activity friends = Robolectric.setupActivity(FriendListActivity_.class);
        server.settle();
        Rows.at((RecyclerView) friends.findViewById(R.id.rv_friend_list), 0).performClick();
        Activity news = Robolectric.buildActivity(FriendNewActivity_.class, shadowOf(friends).getNextStartedActivity()).setup().get();
        server.settle();
        RecyclerView list = (RecyclerView) news.findViewById(R.id.rv_friend_new);
        // Two new followers, with 赵六 first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("赵六", ((TextView) Rows.at(list, 0).findViewById(R.id.letter_new_contacts_name)).getText().toString());

        Rows.at(list, 0).findViewById(R.id.letter_new_contacts_btn).performClick();
        server.settle();
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // Following back stores one follows row from member 1 to member 1600.
        assertEquals(1, server.backend().rows("follows", f -> Backend.r(f, "memberId") == 1 && Backend.r(f, "targetId") == 1600).size());
        // 赵六 leaves the list, so 钱七 moves up to the first row.
        assertEquals("钱七", ((TextView) Rows.at(list, 0).findViewById(R.id.letter_new_contacts_name)).getText().toString());

        // A long press asks whether to ignore; confirming marks follows row 6 as ignored and
        // empties the list.
        Rows.at(list, 0).performLongClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        server.settle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(Backend.b(server.backend().row("follows", 6), "ignored"));

        // A new screen, loaded from the server again, shows the empty view, so the ignored
        // follower stays hidden.
        Activity again = Robolectric.setupActivity(FriendNewActivity_.class);
        server.settle();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_friend_new_empty).getVisibility());
    }
}
