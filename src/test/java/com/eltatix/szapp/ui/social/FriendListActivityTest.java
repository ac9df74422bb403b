/*
 * Checks the friend list after a login typed on the login screen, then the official account's
 * posts reached from it. The list starts with two fixed rows, new friends and the official helper,
 * followed by people grouped under index letters. The test then opens the official account, checks
 * its two posts in order and likes the first one, confirming the like on the server.
 */
package com.eltatix.szapp.ui.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.FriendListAdapter;
import com.eltatix.szapp.ui.my.LoginActivity_;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The friend list with its index letters, and the official account's posts. */
@RunWith(RobolectricTestRunner.class)
public class FriendListActivityTest {

    /**
     * A class rule: one server instance serves this class.
     */
    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    /** A first login on a fresh install, typed on the login screen over the main screen. */
    @Before
    public void fresh() {
        server.pointApp();
        server.openMain();
        // Logs in through the form with a member's phone number and password rather than a
        // shortcut.
        server.logInOn(Robolectric.setupActivity(LoginActivity_.class), "13800000001", "123456");
        server.settle();
    }

    @Test
    public void friendsUnderTheirLettersAndTheOfficialAccountsPosts() {
        Activity friends = Robolectric.setupActivity(FriendListActivity_.class);
        server.settle();
        RecyclerView list = (RecyclerView) friends.findViewById(R.id.rv_friend_list);
        // Four rows: the two fixed entries and two people.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("新的好友", text(Rows.at(list, 0), R.id.letter_contacts_item_name));
        assertEquals("官方小助手", text(Rows.at(list, 1), R.id.letter_contacts_item_name));
        // 阿明 (followed, not following back) under A, then 李四 (friends both ways) under L.
        assertEquals("阿明", text(Rows.at(list, 2), R.id.letter_contacts_item_name));
        assertEquals("A", text(Rows.at(list, 2), R.id.letter_contacts_catalog));
        assertEquals("李四", text(Rows.at(list, 3), R.id.letter_contacts_item_name));
        assertEquals("L", text(Rows.at(list, 3), R.id.letter_contacts_catalog));
        // The section for L starts at position 3, the row of 李四.
        assertEquals(3, ((FriendListAdapter) Rows.of(list)).getPositionForSection('L'));

        Rows.at(list, 1).performClick();
        Activity official = Robolectric.buildActivity(FriendOfficialActivity_.class,
                shadowOf(friends).getNextStartedActivity()).setup().get();
        server.settle();
        RecyclerView posts = (RecyclerView) official.findViewById(R.id.rv_friend_official);
        assertEquals("官方公告：双十二活动开始", text(Rows.at(posts, 0), R.id.tv_share_content));
        assertEquals("官方：欢迎使用快信", text(Rows.at(posts, 1), R.id.tv_share_content));
        // The official account has exactly two posts.
        assertEquals(2, Rows.of(posts).getItemCount());

        // Liking sets the checkbox's text to the new count.
        Rows.at(posts, 0).findViewById(R.id.cb_approve).performClick();
        server.settle();
        assertEquals("1", text(Rows.at(posts, 0), R.id.cb_approve));
        // The check only looks for 1 within the approvals array's text.
        assertTrue(server.backend().row("feeds", 2).getAsJsonArray("approvals").toString().contains("1"));
    }

    /**
     * Reads the text of a TextView inside a row by id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
