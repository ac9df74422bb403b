/*
 * Drives the messages-to-me screen as a logged-in member. The test opens the feed list, taps its
 * header button, picks an entry in the popup, and builds the messages screen from the intent the
 * feed list recorded. It then finds the replies page and the likes page among that screen's
 * fragments and reads the first row of each. Tapping either row must start the single-post screen
 * for result with post id 3. The backend rule is shared by the whole class; each test re-points
 * the app at it and logs in first.
 */
package com.eltatix.szapp.ui.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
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
import org.robolectric.RuntimeEnvironment;

/** The likes and replies addressed to me, from the feed's menu. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        // Runs before every test, so each one starts pointed at the backend and logged in,
        // whatever an earlier test left behind.
        server.pointApp();
        server.logIn();
    }

    @Test
    public void repliesAndLikesToMeOpenThePostTheyAnswer() {
        Activity feeds = Robolectric.setupActivity(FeedsActivity_.class);
        server.settle();
        feeds.findViewById(R.id.letter_header_right_write).performClick();
        // The popup is reached through the application shadow because it is not part of the feed
        // list's view tree; its "my" entry is what starts the messages screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.my).performClick();
        // Robolectric records the start but does not perform it, so the recorded intent is passed
        // to buildActivity and the screen gets the same extras it would get in the app.
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity_.class,
                shadowOf(feeds).getNextStartedActivity()).setup().get();
        server.settle();

        // Rows.at skips header rows, so index 0 is the first real message and not a header.
        View reply = Rows.at(list(messages, RepliesToMeFragment.class), 0);
        assertEquals("李四", text(reply, R.id.member_name));
        assertEquals("店铺不错", text(reply, R.id.context));
        reply.performClick();
        assertFeed(messages);

        View like = Rows.at(list(messages, ApprovalsToMeFragment.class), 0);
        assertEquals("李四", text(like, R.id.member_name));
        assertEquals("(7KQ2)", text(like, R.id.member_agentno));
        like.performClick();
        assertFeed(messages);
    }

    private static void assertFeed(Activity messages) {
        // getNextStartedActivityForResult takes the recorded start off Robolectric's queue, so the
        // second call in the test sees only the start caused by the like row.
        Intent open = shadowOf(messages).getNextStartedActivityForResult().intent;
        assertEquals(FeedActivity_.class.getName(), open.getComponent().getClassName());
        // The default of 0 means a missing extra fails as 0 rather than passing.
        assertEquals(3L, open.getLongExtra("mFeedId", 0));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the list of the first attached fragment of the given type; when no such page exists
     * it throws an AssertionError naming the type, so a missing tab fails with a clear message.
     */
    private static RecyclerView list(MyMessageActivity messages, Class<?> page) {
        for (Fragment fragment : messages.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return (RecyclerView) fragment.getView().findViewById(R.id.listlayout);
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }
}
