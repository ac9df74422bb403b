/*
 * Follows one path through the social screens as logged-in member 1. It starts at the friend list,
 * searches for people from the add screen and opens member 4's page, then follows, sets and clears
 * a remark name, and unfollows. Screens are chained by passing each started intent to the next
 * Robolectric activity, and results come back through receiveResult, as the system would deliver
 * them. The follow helper reads the server's follows table, so both the screen and the stored row
 * are checked.
 */
package com.eltatix.szapp.ui.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.SocialMember;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Find people by name or phone, open one, follow, set a remark name, unfollow. */
@RunWith(RobolectricTestRunner.class)
public class FriendInfoActivityTest {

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
    public void findAStrangerFollowRemarkAndUnfollow() {
        Activity friends = Robolectric.setupActivity(FriendListActivity_.class);
        server.settle();
        friends.findViewById(R.id.social_friend_list_search_layout).performClick();
        Activity add = Robolectric.buildActivity(FriendAddActivity_.class, shadowOf(friends).getNextStartedActivity()).setup().get();
        EditText search = (EditText) add.findViewById(R.id.et_search_friend);
        // Searching with an empty box shows the 请输入查询条件 toast.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());
        ListView found = (ListView) add.findViewById(R.id.lv_friend_search);
        // A full phone number finds that member, 王五.
        search.setText("13800000004");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        server.settle();
        assertEquals("王五", ((SocialMember) found.getAdapter().getItem(0)).getNickname());
        // One character of the name finds him too, and only him.
        search.setText("王");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        server.settle();
        assertEquals(1, found.getAdapter().getCount());
        shadowOf(found).performItemClick(0);

        // The controller is kept so the page can be recreated below.
        ActivityController<FriendInfoActivity_> page = Robolectric.buildActivity(FriendInfoActivity_.class, shadowOf(add).getNextStartedActivity()).setup();
        server.settle();
        // Turning the device rebuilds the page, which then holds its shops and shares tabs once.
        Activity info = page.recreate().get();
        server.settle();
        assertEquals(1, ((ViewGroup) info.findViewById(R.id.list_info_fragment)).getChildCount());
        assertEquals("王五", text(info, R.id.letter_contacts_info_caption));
        info.findViewById(R.id.letter_header_right_btn).performClick();
        server.settle();
        // The header's right button follows and shows 关注成功.
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // Following stores a follows row from member 1 to member 4.
        assertNotNull(follow());
        // The unfollow button now shows.
        assertEquals(View.VISIBLE, info.findViewById(R.id.letter_header_right_del).getVisibility());

        info.findViewById(R.id.letter_contacts_info_remark_layout).performClick();
        Intent toRemark = shadowOf(info).getNextStartedActivityForResult().intent;
        Activity remark = Robolectric.buildActivity(FriendRemarkActivity_.class, toRemark).setup().get();
        EditText remarkName = (EditText) remark.findViewById(R.id.et_remark);
        // A name over the length limit is refused with a toast, and the box is emptied.
        remarkName.setText("王五是我大学同学也是我的邻居他住在三楼东边");
        assertEquals("您输入的昵称过长，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("", remarkName.getText().toString());
        remarkName.setText("老王");
        remark.findViewById(R.id.iv_finish).performClick();
        server.settle();
        // Finishing saves the remark on the follows row.
        assertEquals("老王", Backend.s(follow(), "remarkName"));
        // The remark screen was started for a result, so its result is handed back by hand; the
        // caption then shows the remark followed by the nickname in brackets.
        shadowOf(info).receiveResult(toRemark, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
        assertEquals("老王(王五)", text(info, R.id.letter_contacts_info_caption));
        // A cleared remark leaves the nickname alone.
        info.findViewById(R.id.letter_contacts_info_remark_layout).performClick();
        toRemark = shadowOf(info).getNextStartedActivityForResult().intent;
        remark = Robolectric.buildActivity(FriendRemarkActivity_.class, toRemark).setup().get();
        ((EditText) remark.findViewById(R.id.et_remark)).setText("");
        remark.findViewById(R.id.iv_finish).performClick();
        // Waits until the remark screen has finished before its result is read.
        server.settleUntil(remark::isFinishing);
        shadowOf(info).receiveResult(toRemark, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
        assertEquals("王五", text(info, R.id.letter_contacts_info_caption));

        info.findViewById(R.id.letter_header_right_del).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        server.settle();
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertNull(follow());
        // The follow button shows again.
        assertEquals(View.VISIBLE, info.findViewById(R.id.letter_header_right_btn).getVisibility());
    }

    /**
     * The follows row from member 1 to member 4, or null when there is none; only the first match
     * is kept.
     */
    private static com.google.gson.JsonObject follow() {
        return server.backend().rows("follows", f -> Backend.r(f, "memberId") == 1 && Backend.r(f, "targetId") == 4)
                .stream().findFirst().orElse(null);
    }

    /**
     * Reads the text of a TextView on a screen by id.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
