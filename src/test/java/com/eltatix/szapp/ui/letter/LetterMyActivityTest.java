package com.eltatix.szapp.ui.letter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.social.FeedActivity_;
import com.eltatix.szapp.ui.social.ParticipatedStaggeredActivity_;
import com.eltatix.szapp.ui.social.Rows;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The social "my" page, its posts, its settings and its help. */
@RunWith(RobolectricTestRunner.class)
public class LetterMyActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    /**
     * Made anew in fresh() before each test. open() taps its list and reads the intents it starts.
     */
    private Activity my;

    @Before
    public void fresh() {
        server.pointApp();
        server.logIn();
        my = Robolectric.setupActivity(LetterMyActivity_.class);
    }

    @Test
    public void myPostsAndThePostsITookPartIn() {
        // Row 1 opens my sharing list, which holds one post, id 3, as the feed extra below shows.
        RecyclerView mine = (RecyclerView) open(1, LetterMySharingActivity_.class).findViewById(R.id.listlayout);
        assertEquals(1, Rows.of(mine).getItemCount());
        View post = Rows.at(mine, 0);
        assertEquals("我的店铺上新了", ((TextView) post.findViewById(R.id.content)).getText().toString());
        post.performClick();
        // The post starts FeedActivity for a result, so the for-result queue of the list's own
        // activity is read, not the plain started queue.
        Intent feed = shadowOf((Activity) mine.getContext()).getNextStartedActivityForResult().intent;
        assertEquals(FeedActivity_.class.getName(), feed.getComponent().getClassName());
        assertEquals(3L, feed.getLongExtra("mFeedId", 0));

        // The post 李四 wrote and I commented on; not my own, though I answered there. The grid shows
        // pictures: 李四's text-only post that I liked is not among them.
        JsonObject textOnly = server.backend().row("feeds", 5);
        // approvals and approvalTimes each take one entry, member 1 and the current time, so the
        // two arrays stay the same length.
        textOnly.getAsJsonArray("approvals").add(new JsonPrimitive(1));
        textOnly.getAsJsonArray("approvalTimes").add(new JsonPrimitive(System.currentTimeMillis()));
        RecyclerView took = (RecyclerView) open(2, ParticipatedStaggeredActivity_.class).findViewById(R.id.listlayout);
        assertEquals(1, Rows.of(took).getItemCount());
        assertEquals("新到的T恤，很舒服", ((TextView) Rows.at(took, 0).findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void privacySwitchesAreKeptByTheServerAndHelpOpens() {
        // The agent number is shown on the "my" page itself, before any row is tapped.
        assertEquals("代号：9DDJ", ((TextView) my.findViewById(R.id.letter_contacts_info_agentno)).getText().toString());
        Activity setting = open(3, LetterSettingActivity_.class);
        // Both switches start open.
        assertSwitches(setting, R.drawable.contacts_btn_open);
        setting.findViewById(R.id.iv_setting_phone).performClick();
        setting.findViewById(R.id.iv_setting_agent).performClick();
        server.settle();
        assertSwitches(setting, R.drawable.contacts_btn_close);
        // The phone switch's flag is stored false in agent 1's row, the logged-in member's agent.
        assertFalse(Backend.b(server.backend().row("agents", 1), "publicMobilePhone"));
        // A new settings screen shows both switches closed, so it read them back from the server
        // and not from the first screen.
        assertSwitches(open(3, LetterSettingActivity_.class), R.drawable.contacts_btn_close);

        // Row 4 is help. Tapping the first box shows its text.
        Activity help = open(4, LetterMyHelpActivity_.class);
        help.findViewById(R.id.frameBox1).performClick();
        assertEquals(View.VISIBLE, help.findViewById(R.id.context1).getVisibility());
    }

    /** Taps the row of the "my" page and opens the screen it starts. */
    private Activity open(int row, Class<? extends Activity> screen) {
        shadowOf((ListView) my.findViewById(R.id.listview)).performItemClick(row);
        Intent next = shadowOf(my).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Built from the recorded intent so that the screen gets the extras the "my" page put
        // there.
        Activity opened = Robolectric.buildActivity(screen, next).setup().get();
        // Settles before returning, so any screen that loads from the server has its rows in when
        // the caller reads them.
        server.settle();
        return opened;
    }

    /**
     * Compares the resource id each switch's drawable was created from, read through its
     * Robolectric shadow, for the phone and agent switches.
     */
    private static void assertSwitches(Activity setting, int drawable) {
        for (int id : new int[] {R.id.iv_setting_phone, R.id.iv_setting_agent}) {
            assertEquals(drawable, shadowOf(((ImageView) setting.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
    }
}
