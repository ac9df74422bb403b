/*
 * Robolectric tests for the contacts screens: the list with its index bar and the local search,
 * new requests and accepting them, searching members on the server and matching the phone book.
 * Each test runs against a shared LocalBackend. Screens.clearLocalContacts runs before and after
 * every test, so contacts one test keeps do not show up in another. Most tests open a screen, wait
 * with Screens.until for a given row count, click rows or buttons, and check the started intent's
 * memberId, the shown text or toasts, and the backend's rows. One test holds the backend's lock to
 * force a load to overlap a new request.
 */
package com.eltatix.szapp.ui.letter;

import static com.eltatix.szapp.ui.letter.Screens.row;
import static com.eltatix.szapp.ui.letter.Screens.rows;
import static com.eltatix.szapp.ui.letter.Screens.search;
import static com.eltatix.szapp.ui.letter.Screens.text;
import static com.eltatix.szapp.ui.letter.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.PhoneProvider;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.Friend;
import com.eltatix.szapp.ui.social.FriendPhoneActivity_;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The contacts with their index bar, the search in them, new requests, adding contacts, the phone book. */
@RunWith(RobolectricTestRunner.class)
public class LetterContactsTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
        Screens.clearLocalContacts();
    }

    @After
    public void leaveNoContacts() {
        Screens.clearLocalContacts();
    }

    @Test
    public void contactsWithTheIndexBarThenSearchedHere() {
        server.logIn();
        Activity contacts = Robolectric.setupActivity(LetterContactsActivity_.class);
        ListView list = (ListView) contacts.findViewById(R.id.letter_contacts_listview);
        // The two rows are the fixed "新的好友" entry at row 0 and a single friend.
        until(server, () -> rows(list) == 2);
        assertEquals("新的好友", text(row(list, 0), R.id.letter_contacts_item_name));
        assertEquals("李四", text(row(list, 1), R.id.letter_contacts_item_name));
        assertEquals("L", text(row(list, 1), R.id.letter_contacts_catalog));
        // The load stores a friendTime preference; later loads in this class depend on it to fetch
        // only newer friends.
        assertTrue(SharedPrefsUtil.getLongValue(contacts, "friendTime", 0) > 0);

        View bar = contacts.findViewById(R.id.letter_side_bar);
        // The touch lands 12.5/28 of the way down the bar; for a 560-pixel bar that is y = 250.
        // The test expects this point to select "L".
        float atL = bar.getHeight() * (12.5f / 28);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at x = 0 is enough for the bar to show its letter in the pinyin
        // dialog; no move or up event follows.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, atL, 0));
        assertEquals("L", ((TextView) contacts.findViewById(R.id.letter_pinyin_dialog)).getText().toString());

        // The contact search looks in the contacts the list has kept.
        Activity search = Robolectric.setupActivity(LetterContactsSearchActivity_.class);
        EditText text = (EditText) search.findViewById(R.id.letter_contacts_search_edit);
        // An empty query only shows a toast and sends no search.
        search(text, "");
        assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());
        search(text, "李");
        ListView found = (ListView) search.findViewById(R.id.letter_contacts_search_listview);
        until(server, () -> rows(found) == 1);
        found.performItemClick(null, 0, 0);
        // memberId travels as a string extra, so the found contact's id is compared as "2".
        assertEquals("2", shadowOf(search).getNextStartedActivity().getStringExtra("memberId"));
    }

    @Test
    public void acceptedRequestJoinsTheContactsSinceTheLastTime() {
        server.logIn();
        Activity contacts = Robolectric.setupActivity(LetterContactsActivity_.class);
        ListView list = (ListView) contacts.findViewById(R.id.letter_contacts_listview);
        until(server, () -> rows(list) == 2);
        // Row 0 is the new-friends entry, and clicking it starts the requests screen from the
        // intent read next.
        list.performItemClick(null, 0, 0);
        Intent requests = shadowOf(contacts).getNextStartedActivity();

        Activity newFriends = Robolectric.buildActivity(LetterNewContactsActivity_.class, requests).setup().get();
        ListView asked = (ListView) newFriends.findViewById(R.id.letter_contacts_listview);
        until(server, () -> rows(asked) == 1);
        View sun = row(asked, 0);
        assertEquals("孙七", text(sun, R.id.letter_new_contacts_name));
        assertEquals("我是孙七，加个好友吧", text(sun, R.id.letter_new_contacts_remark));
        sun.findViewById(R.id.letter_new_contacts_btn).performClick();
        // Accepting changes the row's flag to "已添加" once the server answers, and then starts the
        // new friend's profile with memberId "1701".
        until(server, () -> "已添加".equals(text(row(asked, 0), R.id.letter_new_contacts_flag)));
        assertEquals("1701", shadowOf(newFriends).getNextStartedActivity().getStringExtra("memberId"));
        assertNotNull(server.backend().rows("contacts", c -> Backend.r(c, "memberId") == 1 && Backend.r(c, "friendId") == 1701));

        // Opened again, the contacts ask only for friends made since the last answer.
        Activity again = Robolectric.setupActivity(LetterContactsActivity_.class);
        ListView now = (ListView) again.findViewById(R.id.letter_contacts_listview);
        // The second load adds the accepted member as a third row, after the new-friends entry and
        // the earlier friend.
        until(server, () -> rows(now) == 3);
        assertEquals("孙七", ((Friend) now.getAdapter().getItem(2)).getNickname());
    }

    @Test
    public void requestMadeWhileTheRequestsLoadShowsOnTheNextLoad() throws InterruptedException {
        server.logIn();
        ActivityController<LetterNewContactsActivity_> screen = Robolectric.buildActivity(LetterNewContactsActivity_.class).setup();
        ListView asked = (ListView) screen.get().findViewById(R.id.letter_contacts_listview);
        until(server, () -> rows(asked) == 1);
        // Any remaining backend work from the first load is settled before the race is set up.
        server.settle();

        // Back on the screen: the server, its state held here, answers only once the screen has resumed,
        // and 王五 asks after that answer has left the server and before the screen has read it.
        synchronized (server.backend()) {
            screen.pause().resume();
        }
        // The loop sleeps while the main looper is idle, for at most 10 seconds, so it exits once
        // the answer has been posted to the main thread but not yet run.
        long end = System.currentTimeMillis() + 10000;
        while (ShadowLooper.shadowMainLooper().isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        JsonObject ask = new JsonObject();
        ask.addProperty("fromId", 4);
        ask.addProperty("toId", 1);
        ask.addProperty("content", "我是王五");
        ask.addProperty("createTime", System.currentTimeMillis());
        ask.addProperty("accepted", false);
        // The new request is stored after that answer was made, so the stale answer processed by
        // settle cannot contain it.
        server.backend().insert("contactRequests", ask);
        Thread.sleep(20);
        server.settle();

        // Only a fresh load on the next resume can show the second request; a screen that skipped
        // reloading would stay at one row.
        screen.pause().resume();
        until(server, () -> rows(asked) == 2);
    }

    @Test
    public void requestAcceptedFromTheAskersProfile() {
        server.logIn();
        Activity newFriends = Robolectric.setupActivity(LetterNewContactsActivity_.class);
        ListView asked = (ListView) newFriends.findViewById(R.id.letter_contacts_listview);
        until(server, () -> rows(asked) == 1);
        // Clicking the row itself, not its accept button, opens the asker's profile card.
        asked.performItemClick(null, 0, 0);
        Activity info = Robolectric.buildActivity(LetterContactsInfoActivity_.class,
                shadowOf(newFriends).getNextStartedActivity()).setup().get();
        until(server, () -> "孙七".equals(((TextView) info.findViewById(R.id.letter_contacts_info_caption)).getText().toString()));
        // On a card for someone who has asked, the operation button reads "接受" rather than "添加好友".
        assertEquals("接受", ((TextView) info.findViewById(R.id.btn_contacts_opera)).getText().toString());
        info.findViewById(R.id.btn_contacts_opera).performClick();
        server.settle();
        assertTrue("the accept is sent", Backend.b(server.backend().row("contactRequests", 1), "accepted"));
        assertEquals("通过验证", ShadowToast.getTextOfLatestToast());
        // Accepting from the card finishes it after the "通过验证" toast.
        assertTrue(info.isFinishing());
    }

    @Test
    public void addsContactsFoundOnTheServer() {
        server.logIn();
        Activity add = Robolectric.setupActivity(LetterAddContactsActivity_.class);
        EditText text = (EditText) add.findViewById(R.id.letter_add_contacts_search_edit);
        search(text, "");
        assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());
        search(text, "王");
        ListView found = (ListView) add.findViewById(R.id.letter_search_listview);
        until(server, () -> rows(found) == 1);
        assertEquals("王五", text(row(found, 0), R.id.letter_contacts_item_name));
        found.performItemClick(null, 0, 0);
        assertEquals("4", shadowOf(add).getNextStartedActivity().getStringExtra("memberId"));
    }

    @Test
    public void phoneBookNumbersAreMatchedByTheServer() {
        // The provider is served under the contacts authority before any insert, so the
        // ContactsContract inserts below have somewhere to land.
        PhoneProvider.serve(ContactsContract.AUTHORITY);
        // The numbers come in three forms: with spaces, with a country prefix and dashes, and as
        // bare digits.
        String[][] book = {{"李四", "138 0000 0002"}, {"王五", "+86 138-0000-0004"}, {"老同学", "13900000009"}};
        for (String[] entry : book) {
            ContentValues contact = new ContentValues();
            contact.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, entry[0]);
            contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, entry[1]);
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, contact);
        }
        server.logIn();
        // The app reads the phone book where it matches it, on its phone-book screen.
        Robolectric.setupActivity(FriendPhoneActivity_.class);
        server.settle();

        Activity phones = Robolectric.setupActivity(LetterPhoneContactsActivity_.class);
        ListView list = (ListView) phones.findViewById(R.id.letter_contacts_listview);
        // Three rows are expected, one per phone-book entry.
        until(server, () -> rows(list) == 3);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Name and caption are joined with a space, so each row can be checked as a single
            // string against the expected pairs.
            shown.add(text(row(list, i), R.id.letter_contacts_phone_name) + " " + text(row(list, i), R.id.letter_contacts_phone_caption));
        }
        // The member stored as 王五 must be offered "add", while the entry no member matches must be
        // offered "invite"; 李四's caption is not checked.
        assertTrue(shown.toString(), shown.contains("王五 " + phones.getString(R.string.letter_contacts_add)));
        assertTrue(shown.toString(), shown.contains("老同学 " + phones.getString(R.string.letter_contacts_invite)));
    }
}
