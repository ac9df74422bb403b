/*
 * Checks matching the phone's contacts to members. Before each test the app's saved contacts are
 * cleared, and three contacts with numbers in different forms are inserted through a contacts
 * provider. The test opens the phone-friends screen from the friend list and checks each row's
 * name and caption, which reads follow, invite or already followed. It then follows one member,
 * checking the server's follows row, and invites the non-member, checking the SMS intent it
 * builds.
 */
package com.eltatix.szapp.ui.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.PhoneProvider;
import com.eltatix.szapp.R;
import com.eltatix.szapp.db.ModelList;
import com.eltatix.szapp.db.Query;
import com.eltatix.szapp.model.Contacts;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Friends among the phone's contacts; a contact who is no member is invited by SMS. */
@RunWith(RobolectricTestRunner.class)
public class FriendPhoneActivityTest {

    /**
     * A class rule: one server instance serves this class.
     */
    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
        // The app's local store outlives a test in this JVM; a fresh install has no contacts matched yet.
        ModelList.from(Query.all(Contacts.class).get()).deleteAll();
        // Serves the contacts authority, which the inserts below and the screen both use.
        PhoneProvider.serve("com.android.contacts");
        // The numbers carry a country code, dashes and spaces; 李四 is still matched as a friend,
        // and 小红's SMS goes to the bare digits.
        contact("李四", "+86 138-0000-0002");
        contact("王五", "13800000004");
        contact("小红", "139 1234 5678");
        // Logs in last, after the contacts are in place.
        server.logIn();
    }

    @Test
    public void contactsMatchedToMembersFollowOneInviteAnother() {
        Activity friends = Robolectric.setupActivity(FriendListActivity_.class);
        server.settle();
        friends.findViewById(R.id.letter_header_right_write).performClick();
        Activity phone = Robolectric.buildActivity(FriendPhoneActivity_.class, shadowOf(friends).getNextStartedActivity()).setup().get();
        server.settle();
        RecyclerView list = (RecyclerView) phone.findViewById(R.id.rv_friend_phone);
        // Three rows, one for each contact.
        assertEquals(3, list.getAdapter().getItemCount());
        // A member not followed yet, a contact who is no member, a friend.
        assertRow(list, 0, "王五", "关注");
        assertRow(list, 1, "小红", "邀请");
        assertRow(list, 2, "李四", "已关注");

        // The caption itself is the button; on a member not yet followed, it follows.
        Rows.at(list, 0).findViewById(R.id.letter_contacts_phone_caption).performClick();
        server.settle();
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertRow(list, 0, "王五", "已关注");
        // One follows row from member 1 to member 4.
        assertEquals(1, server.backend().rows("follows", f -> Backend.r(f, "memberId") == 1 && Backend.r(f, "targetId") == 4).size());

        // On a non-member, the caption opens the invite screen.
        Rows.at(list, 1).findViewById(R.id.letter_contacts_phone_caption).performClick();
        Activity invite = Robolectric.buildActivity(FriendInviteActivity_.class, shadowOf(phone).getNextStartedActivity()).setup().get();
        invite.findViewById(R.id.btn_invite).performClick();
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to 小红's number with the spaces dropped.
        assertEquals("smsto:13912345678", sms.getDataString());
        // The body names the logged-in member and links the mall.
        assertEquals("我是zhangsan，邀请你一起来逛商城：http://www.mall.example", sms.getStringExtra("sms_body"));
    }

    /**
     * Inserts one row into the phone data table through the application's content resolver.
     */
    private static void contact(String name, String number) {
        ContentValues row = new ContentValues();
        row.put(Phone.DISPLAY_NAME, name);
        row.put(Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, row);
    }

    /**
     * Checks the name and the caption in row i.
     */
    private static void assertRow(RecyclerView list, int i, String name, String caption) {
        View row = Rows.at(list, i);
        assertEquals(name, ((TextView) row.findViewById(R.id.letter_contacts_phone_name)).getText().toString());
        assertEquals(caption, ((TextView) row.findViewById(R.id.letter_contacts_phone_caption)).getText().toString());
    }
}
