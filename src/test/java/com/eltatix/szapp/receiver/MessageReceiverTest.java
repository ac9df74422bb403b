/*
 * Hands push payloads to the receiver by broadcasting the push action with a JSON payload in its
 * extras. It then checks either the single notification posted and the screen its intent opens,
 * or, with the app in front or the main screen closed, the counters in shared preferences and the
 * letter mark. The backend rule serves the data the opened screens fetch, and its rows are read
 * back to confirm reads and deletions. Before each test the app is pointed at that backend and a
 * member is logged in.
 */
package com.eltatix.szapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.AppManager;
import com.eltatix.szapp.ui.MainActivity_;
import com.eltatix.szapp.ui.letter.LetterAgentMineNoticeDetailActivity_;
import com.eltatix.szapp.ui.letter.LetterFriendAgentItemsActivity_;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/** Push payloads handed to the receiver as the push service hands them. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    /**
     * As a JUnit class rule, one backend wraps the whole class and is shared by all four tests.
     */
    @ClassRule public static final LocalBackend server = new LocalBackend();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        server.pointApp();
        server.logIn();
    }

    /** A pushed site message is notified; the notification opens it, which reads it, and I delete it. */
    @Test
    public void pushedSiteMessageIsNotifiedReadAndDeleted() {
        // push returns the text it sent, so notified can check that the notification shows exactly
        // that text. For this event the parameter "1" arrives as the long extra messageId.
        Intent opens = notified(push("newSiteMessage", "新品上架", "1"));
        assertEquals(LetterAgentMineNoticeDetailActivity_.class.getName(), opens.getComponent().getClassName());
        assertEquals(1L, opens.getLongExtra("messageId", 0));

        // The detail screen is built from the notification's own intent, just as tapping it would
        // open it.
        Activity notice = Robolectric.buildActivity(LetterAgentMineNoticeDetailActivity_.class, opens).setup().get();
        TextView content = notice.findViewById(R.id.letter_message_content);
        // The content appears once the fetch completes. The backend row for message 1 is then
        // marked read, so opening the message counts as reading it.
        server.settleUntil(() -> content.length() > 0);
        assertEquals("潮流服饰店上新了，快来看看", content.getText().toString());
        assertTrue(server.backend().row("siteMessages", 1).get("read").getAsBoolean());

        // Deleting asks for confirmation first. Idling lets the dialog show, the positive button
        // confirms, and the screen finishes once the delete is done. The row is then gone from the
        // backend.
        notice.findViewById(R.id.letter_header_right_del).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        server.settleUntil(notice::isFinishing);
        assertEquals(notice.getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
        assertNull(server.backend().row("siteMessages", 1));
    }

    /** A friend's new agent item is notified; the notification opens the friend's items from the server. */
    @Test
    public void pushedFriendAgentItemOpensTheFriendsItems() {
        // For this event the parameter "2" arrives as an int extra named friendId, while the site
        // message gave a long.
        Intent opens = notified(push("newFriendAgentItem", "李四代言了新商品", "2"));
        assertEquals(2, opens.getIntExtra("friendId", 0));

        Activity items = Robolectric.buildActivity(LetterFriendAgentItemsActivity_.class, opens).setup().get();
        ListView list = ((PullToRefreshListView) items.findViewById(R.id.letter_listView)).getRefreshableView();
        // The count must be above two because rows 1 and 2 are read below: row 1 is a product and
        // row 2 a shop.
        server.settleUntil(() -> list.getAdapter().getCount() > 2);
        View product = list.getAdapter().getView(1, null, list);
        assertEquals("米粒手机 10", ((TextView) product.findViewById(R.id.agent_item_product_name)).getText().toString());
        assertEquals("1 天", ((TextView) product.findViewById(R.id.agent_item_product_delivery)).getText().toString());
        View shop = list.getAdapter().getView(2, null, list);
        assertEquals("数码专营店", ((TextView) shop.findViewById(R.id.agent_item_shop_name)).getText().toString());
    }

    /** With the app in front, a push raises the counts and the letter mark instead of a notification. */
    @Test
    public void inFrontTheBadgesUpdateInstead() {
        Activity main = AppManager.getInstance().getActivity(MainActivity_.class);
        // A single running task whose top and base are the main screen makes the app look as if it
        // is in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = task.baseActivity = new ComponentName(app, MainActivity_.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The mark is hidden first, so finding it visible afterwards proves the push turned it on.
        main.findViewById(R.id.tab_letter_icon).setVisibility(View.GONE);

        push("newSiteMessage", "新品上架", "1");
        push("newFriendAgentItem", "李四代言了新商品", "2");

        assertTrue(notifications().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_letter_icon).getVisibility());
        // Each counter ends at its push's parameter (1 and 2), not at the number of pushes, which
        // was one each.
        assertEquals(1, SharedPrefsUtil.getIntValue(app, "siteMessageNumber", 0));
        assertEquals(2, SharedPrefsUtil.getIntValue(app, "letterAgentNumber", 0));
    }

    /** With the main screen closed, silent pushes only raise the counts; a push of an event this app does not know is notified untitled. */
    @Test
    public void mainScreenClosedAndAnUnknownEvent() {
        AppManager.getInstance().killActivity(MainActivity_.class);
        // Pushes with empty text are the silent ones. They post no notification here and only set
        // the counters.
        push("newSiteMessage", "", "1");
        push("newFriendAgentItem", "", "2");
        assertEquals(1, SharedPrefsUtil.getIntValue(app, "siteMessageNumber", 0));
        assertEquals(2, SharedPrefsUtil.getIntValue(app, "letterAgentNumber", 0));

        // The event name is unknown to the app, so the notification carries the pushed text as its
        // content and no title.
        push("newCoupon", "优惠券到账", "3");
        assertEquals(1, notifications().size());
        assertEquals("优惠券到账", shadowOf(notifications().get(0)).getContentText());
        assertNull(shadowOf(notifications().get(0)).getContentTitle());
    }

    /** Hands the payload to the receiver as the push service does; returns its text. */
    private String push(String name, String text, String parameter) {
        Intent push = new Intent("com.igexin.sdk.action.PUSH_MESSAGE");
        // The payload is built by plain concatenation with no JSON escaping, so name, text and
        // parameter must not contain quotes or backslashes.
        push.putExtra("payload", ("{\"name\":\"" + name + "\",\"text\":\"" + text + "\",\"parameter\":\"" + parameter + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        app.sendBroadcast(push);
        // settle runs after the broadcast, so whatever the receiver started is finished before the
        // caller asserts.
        server.settle();
        return text;
    }

    /** The one notification posted, with the pushed text; the intent it opens. */
    private Intent notified(String text) {
        List<Notification> notifications = notifications();
        // Exactly one notification is expected. The saved intent of its contentIntent is the one a
        // tap would start.
        assertEquals(1, notifications.size());
        assertEquals(text, shadowOf(notifications.get(0)).getContentText());
        return shadowOf(notifications.get(0).contentIntent).getSavedIntent();
    }

    private List<Notification> notifications() {
        // Reads every notification the shadow NotificationManager has recorded for the app in this
        // test.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }
}
