/*
 * Drives several letter screens against the backend with the letter Screens helpers. until()
 * advances the main looper while waiting on a list, and rows() and row() count and draw adapter
 * rows. fresh() only points the app. The tests that need a member log in themselves, and the
 * all-shares test runs without login. Pull-to-refresh lists are read through their refreshable
 * ListView. The two site-message tabs are fragments told apart by their "all" argument and found
 * by listOf().
 */
package com.eltatix.szapp.ui.letter;

import static com.eltatix.szapp.ui.letter.Screens.row;
import static com.eltatix.szapp.ui.letter.Screens.rows;
import static com.eltatix.szapp.ui.letter.Screens.search;
import static com.eltatix.szapp.ui.letter.Screens.text;
import static com.eltatix.szapp.ui.letter.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.MyAgentItemModel;
import com.eltatix.szapp.util.UIHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** All shares, the notices to me, my site messages, the agent search, picking my own agent item. */
@RunWith(RobolectricTestRunner.class)
public class LetterNoticesTest {

    /**
     * One backend for the class, so deletions in one test stay visible to the tests after it.
     */
    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void allSharesNewestFirst() {
        Activity shares = Robolectric.setupActivity(AllShareActivity_.class);
        ListView list = (ListView) shares.findViewById(R.id.letter_share_listView);
        // The wait ends at the first row. The count is then compared with the whole notions table,
        // so every notion must be listed.
        until(server, () -> rows(list) > 0);
        assertEquals(server.backend().table("notions").size(), rows(list));
        assertEquals("李四", text(row(list, 0), R.id.letter_notion_name));
        assertEquals("这件T恤很舒服，推荐给大家", text(row(list, 0), R.id.letter_share_content));
    }

    @Test
    public void commentsRelaysAndApprovalsToMe() {
        server.logIn();
        // Each entry is an operaType, the expected sender and the expected message. Types 1, 2 and
        // 3 go with comments, relays and approvals, in the order the test name gives.
        String[][] expected = {{"1", "李四", "评论了我店铺衣服质量很好"}, {"2", "王五", "转发了我转发：好店推荐"},
            {"3", "李四", "赞了我我代言的店铺，欢迎光临"}};
        for (String[] notice : expected) {
            // Each pass builds a new screen from a generated intent with that operaType. A plain
            // set-up Activity serves only as the context for the intent builder.
            Activity toMe = Robolectric.buildActivity(LetterToMeActivity_.class,
                    LetterToMeActivity_.intent(Robolectric.setupActivity(Activity.class))
                            .operaType(Integer.parseInt(notice[0])).get()).setup().get();
            ListView list = ((PullToRefreshListView) toMe.findViewById(R.id.lv_to_me)).getRefreshableView();
            until(server, () -> rows(list) > 0);
            // Position 1 is read as the first notice: the refreshable list's adapter counts its
            // header view at 0, and rows() subtracts it.
            View first = list.getAdapter().getView(1, null, list);
            assertEquals(notice[1], text(first, R.id.letter_notion_name));
            assertEquals(notice[2], text(first, R.id.letter_notion_message));
        }
    }

    @Test
    public void siteMessagesUnreadAndAllThenDeleteOne() {
        server.logIn();
        FragmentActivity notices = Robolectric.setupActivity(LetterAgentMineNoticeActivity_.class);
        // Waits until the all tab shows 2 messages and the unread tab shows 1. A tab whose
        // fragment has no view yet counts 0, so the wait goes on.
        until(server, () -> rows(listOf(notices, true)) == 2 && rows(listOf(notices, false)) == 1);
        assertEquals("新品上架", text(row(listOf(notices, false), 1), R.id.letter_mine_notice_item_caption));

        // Each list loads twice as it first shows (onCreateView and onResume): the second load, which
        // replaces the rows, is in before a row is pressed.
        server.settle();
        // Read after the settle, so the list holds the rows of the second load.
        ListView all = listOf(notices, true);
        // The unread message drawn into the read message's recycled row looks unread.
        View unread = all.getAdapter().getView(1, row(all, 2), all);
        assertNull(((ImageView) unread.findViewById(R.id.letter_mine_notice_item_icon)).getDrawable());
        assertEquals(notices.getResources().getColor(R.color.font_black_color),
                ((TextView) unread.findViewById(R.id.letter_mine_notice_item_caption)).getCurrentTextColor());
        // The listener is called directly for position 2, the read message, which is row 2 of
        // siteMessages as the last assert shows.
        all.getOnItemLongClickListener().onItemLongClick(all, null, 2, 0);
        // The dialog opens after a delay, so the wait holds until it is showing and has its
        // confirm button.
        until(server, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        // After the delete the all tab holds one row.
        until(server, () -> rows(all) == 1);
        assertEquals(notices.getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
        assertNull(server.backend().row("siteMessages", 2));
    }

    @Test
    public void searchesFriendsAgentItems() {
        server.logIn();
        Activity search = Robolectric.setupActivity(LetterAgentSearchActivity_.class);
        EditText text = (EditText) search.findViewById(R.id.letter_agent_search_edit);
        // An empty query ends in a toast at once, without waiting on the server.
        search(text, "");
        assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());

        search(text, "米粒");
        ListView list = (ListView) search.findViewById(R.id.letter_agent_search_listView);
        until(server, () -> rows(list) == 1);
        assertEquals("米粒手机 10", text(row(list, 0), R.id.letter_agent_friend_item_caption));
        // A null view is enough here. The click starts the friend's agent items screen.
        list.performItemClick(null, 0, 0);
        Intent items = shadowOf(search).getNextStartedActivity();
        assertEquals(LetterFriendAgentItemsActivity_.class.getName(), items.getComponent().getClassName());
    }

    @Test
    public void picksMyOwnAgentItem() {
        server.logIn();
        Activity caller = Robolectric.setupActivity(Activity.class);
        // showAddLink records a started intent on the caller, and the pick screen is built from
        // it.
        UIHelper.showAddLink(caller, 7);
        Activity pick = Robolectric.buildActivity(LetterMineAgentItemActivity_.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.letter_mine_agent_item_lv);
        until(server, () -> rows(list) > 0);
        View first = row(list, 0);
        assertEquals("潮流服饰店", text(first, R.id.agent_item_name));
        // The item's button ends the screen with RESULT_OK and the picked model as the "AgentItem"
        // extra.
        first.findViewById(R.id.agent_item_btn).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("潮流服饰店", ((MyAgentItemModel) shadowOf(pick).getResultIntent()
                .getSerializableExtra("AgentItem")).getName());
    }

    /** The list of the tab showing all messages, or only the unread ones. */
    private static ListView listOf(FragmentActivity notices, boolean all) {
        // Skips fragments without a view yet. If no tab matches, it returns an empty ListView,
        // whose null adapter makes rows() 0 instead of throwing.
        for (Fragment page : notices.getSupportFragmentManager().getFragments()) {
            if (page.getView() != null && page.getArguments().getBoolean("all") == all) {
                return ((PullToRefreshListView) page.getView().findViewById(R.id.common_pull_refresh_view)).getRefreshableView();
            }
        }
        return new ListView(notices);
    }
}
