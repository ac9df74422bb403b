/*
 * Robolectric tests for the member card (LetterContactsInfoActivity), always reached from a
 * friend's notion. The @Before opens the shares list, clicks the first share and keeps the opened
 * notion. One test opens cards by tapping commenter names, sends a request to a stranger and
 * answers a pending request by sending one back. The other opens the friend's card from the
 * avatar, survives a recreate, then sets and clears a remark, blacklists the friend and deletes
 * them. Helpers open a card and wait for its profile, send a request, count contacts rows in both
 * directions and read a TextView.
 */
package com.eltatix.szapp.ui.letter;

import static com.eltatix.szapp.ui.letter.FriendShareActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ListShopModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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

/** The member card reached from a notion: requests, accepting, remark, blacklist, deleting. */
@RunWith(RobolectricTestRunner.class)
public class LetterContactsInfoActivityTest {

    @ClassRule public static final LocalBackend server = new LocalBackend();

    private ShareDetailsActivity notion;

    @Before
    public void openAFriendsNotion() {
        server.pointApp();
        server.logIn();
        FriendShareActivity shares = FriendShareActivityTest.openShares(server);
        ListView list = shares.findViewById(R.id.letter_share_listView);
        // getView(0, null, list) inflates a fresh, unattached view for the first share; clicking
        // its content view starts the notion screen, which next then returns.
        list.getAdapter().getView(0, null, list).findViewById(R.id.letter_share_content).performClick();
        notion = next(server, shares, ShareDetailsActivity_.class);
    }

    /** From the commenters' names: a request to a stranger, and a request back that accepts theirs. */
    @Test
    public void sendARequestAndAcceptOne() {
        // Comment row 0 is a member with no contact rows yet; the request below is checked as
        // going from member 1 to member 4.
        LetterContactsInfoActivity stranger = commenter(0);
        assertEquals("王五", text(stranger, R.id.letter_contacts_info_caption));
        request(stranger, "我是张三");
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.backend().rows("contactRequests", r -> Backend.r(r, "fromId") == 1
                && Backend.r(r, "toId") == 4 && "我是张三".equals(Backend.s(r, "content"))).size());
        // Sending a request stores only a contactRequests row; no contacts rows exist for member 4
        // until it is accepted.
        assertEquals(0, contacts(4));

        LetterContactsInfoActivity asker = commenter(1);
        assertEquals("孙七", text(asker, R.id.letter_contacts_info_caption));
        // With an empty message, sending a request to a member who already asked marks that stored
        // request 1 as accepted. It also yields two contacts rows, which contacts() counts across
        // both directions.
        request(asker, "");
        assertTrue(Backend.b(server.backend().row("contactRequests", 1), "accepted"));
        assertEquals(2, contacts(1701));
    }

    /** From a friend's avatar: a remark name, the blacklist (their notions go), then deleting the friend. */
    @Test
    public void remarkBlacklistAndDeleteAFriend() {
        notion.findViewById(R.id.letter_notion_face).performClick();
        ActivityController<LetterContactsInfoActivity_> opened = Robolectric.buildActivity(LetterContactsInfoActivity_.class,
                shadowOf(notion).getNextStartedActivity()).setup();
        // The first card is waited on before recreate, so the rebuilt card is checked after a
        // completed first load.
        shown(opened.get());
        // Turning the device rebuilds the card, which then holds the friend's shops once.
        LetterContactsInfoActivity card = shown(opened.recreate().get());
        assertEquals("李四", text(card, R.id.letter_contacts_info_caption));
        assertEquals(1, ((ViewGroup) card.findViewById(R.id.list_info_fragment)).getChildCount());
        ListView shops = ((PullToRefreshListView) card.findViewById(R.id.mylistview)).getRefreshableView();
        // The shops list gets its adapter only once the data arrives; item 1 is then read as the
        // first shop.
        server.settleUntil(() -> shops.getAdapter() != null);
        assertEquals("数码专营店", ((ListShopModel) shops.getAdapter().getItem(1)).getName());

        card.findViewById(R.id.letter_contacts_remark).performClick();
        // The remark screen is started for a result, and Robolectric does not deliver results
        // itself, so the result is handed back to the card through receiveResult.
        Intent remarkIntent = shadowOf(card).getNextStartedActivityForResult().intent;
        Activity remark = Robolectric.buildActivity(LetterContactsRemark_.class, remarkIntent).setup().get();
        EditText name = remark.findViewById(R.id.letter_contacts_remark_tv);
        // This is 21 characters. The toast comes from setText alone, before the save button is
        // pressed, so the length check runs while the text changes.
        name.setText("一二三四五六七八九十一二三四五六七八九十一");
        assertEquals("您输入的昵称过长，请重新输入", ShadowToast.getTextOfLatestToast());
        name.setText("老李");
        remark.findViewById(R.id.letter_contacts_btn).performClick();
        // The remark screen finishes only after the save returns, so waiting on isFinishing makes
        // its result code and intent final.
        server.settleUntil(remark::isFinishing);
        shadowOf(card).receiveResult(remarkIntent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        // With a remark set, the caption reads as the remark followed by the nickname in
        // parentheses.
        assertEquals("老李(李四)", text(card, R.id.letter_contacts_info_caption));
        assertEquals("老李", Backend.s(server.backend().row("contacts", 1), "remark"));
        // A cleared remark leaves the nickname alone.
        card.findViewById(R.id.letter_contacts_remark).performClick();
        // A second round on the same card reuses the local variables with a fresh intent and a
        // fresh remark screen.
        remarkIntent = shadowOf(card).getNextStartedActivityForResult().intent;
        remark = Robolectric.buildActivity(LetterContactsRemark_.class, remarkIntent).setup().get();
        ((EditText) remark.findViewById(R.id.letter_contacts_remark_tv)).setText("");
        remark.findViewById(R.id.letter_contacts_btn).performClick();
        server.settleUntil(remark::isFinishing);
        shadowOf(card).receiveResult(remarkIntent, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());
        assertEquals("李四", text(card, R.id.letter_contacts_info_caption));

        card.findViewById(R.id.letter_header_right_more).performClick();
        Activity more = next(server, card, LetterContactsMoreActivity_.class);
        more.findViewById(R.id.letter_contacts_more_black).performClick();
        // The toast is the only signal on the screen that the blacklist call returned, so the wait
        // is on it before the contacts row is read.
        server.settleUntil(() -> "已移入黑名单".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.b(server.backend().row("contacts", 1), "black"));
        // The shares list is opened again from scratch, so its count shows what the server now
        // returns after the blacklist.
        ListView shares = FriendShareActivityTest.openShares(server).findViewById(R.id.letter_share_listView);
        assertEquals(1, shares.getAdapter().getCount()); // a blacklisted friend's notions are no longer shown

        card.findViewById(R.id.letter_contacts_info_del).performClick();
        // The delete confirmation is a custom dialog, so its confirm button is found through the
        // dialog's window.
        ShadowAlertDialog.getLatestDialog().getWindow().findViewById(R.id.btn_true).performClick();
        server.settleUntil(card::isFinishing);
        assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast());
        // Deleting the friend must remove the contacts rows in both directions with member 2.
        assertEquals(0, contacts(2));
    }

    /** The card of the commenter whose name is tapped in the notion's comment list. */
    private LetterContactsInfoActivity commenter(int row) {
        ListView comments = notion.findViewById(R.id.letter_share_notion_comment_listView);
        // The comment adapter is set only after the comments load, so getView would fail before
        // then.
        server.settleUntil(() -> comments.getAdapter() != null);
        TextView line = comments.getAdapter().getView(row, null, comments).findViewById(R.id.letter_share_comment_item_tv);
        ((Spanned) line.getText()).getSpans(0, line.length(), ClickableSpan.class)[0].onClick(line);
        return shown(next(server, notion, LetterContactsInfoActivity_.class));
    }

    /** The card once the member's profile has come in. */
    private static LetterContactsInfoActivity shown(LetterContactsInfoActivity card) {
        // An empty caption means the profile has not arrived yet, so a non-empty caption is the
        // signal that the card is ready.
        server.settleUntil(() -> text(card, R.id.letter_contacts_info_caption).length() > 0);
        return card;
    }

    private void request(LetterContactsInfoActivity card, String remark) {
        // The operation button must read "添加好友", so this helper only applies to members who are
        // not yet contacts.
        assertEquals("添加好友", text(card, R.id.btn_contacts_opera));
        card.findViewById(R.id.btn_contacts_opera).performClick();
        Activity request = next(server, card, LetterContactsRequestActivity_.class);
        ((EditText) request.findViewById(R.id.letter_contacts_request_et)).setText(remark);
        request.findViewById(R.id.letter_add_contacts_btn).performClick();
        server.settleUntil(request::isFinishing);
    }

    /** The contacts rows between me and that member, either way. */
    private static int contacts(long other) {
        // && binds tighter than ||, so a row counts if it runs from member 1 to the other or from
        // the other to member 1. A mutual friendship stored as two rows gives 2.
        return server.backend().rows("contacts", c -> Backend.r(c, "memberId") == 1 && Backend.r(c, "friendId") == other
                || Backend.r(c, "memberId") == other && Backend.r(c, "friendId") == 1).size();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
