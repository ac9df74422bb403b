/*
 * Follows the main screen's letter button. As a guest it starts the login screen; after logIn it
 * starts the letter screen. That screen is built from the started intent and checked for its four
 * tab tags, its agent tab selected by default, and the new-follower mark. showLetterAgent is
 * checked to land on the agent tab too.
 */
package com.eltatix.szapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.my.LoginActivity_;
import com.eltatix.szapp.util.UIHelper;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The social area, from the main screen's letter button. */
@RunWith(RobolectricTestRunner.class)
public class LetterMainActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void guestLogsInFirstThenMemberGetsFourTabsAndNewFollowerMark() {
        TabActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // Settling after setup lets the main screen's start-up work finish before the click.
        server.settle();
        main.findViewById(R.id.btn_letter).performClick();
        assertEquals(LoginActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The same main screen is clicked again after logging in, so the login check is made on
        // every click.
        server.logIn();
        main.findViewById(R.id.btn_letter).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LetterMainActivity_.class.getName(), next.getComponent().getClassName());
        TabActivity letter = Robolectric.buildActivity(LetterMainActivity_.class, next).setup().get();
        server.settle();

        TabHost tabs = letter.getTabHost();
        for (String tag : new String[] {"TAB_AGENT", "TAB_ADDRESSLIST", "TAB_SHARING", "TAB_MY"}) {
            // Each tag is passed as the assertion message, so a failure names the missing tab.
            assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
        }
        assertEquals("TAB_AGENT", tabs.getCurrentTabTag());
        // One member (seeded 赵六) follows the member and is not followed back.
        assertEquals(View.VISIBLE, letter.findViewById(R.id.iv_new_friend_status).getVisibility());

        // Opened on the agent tab by name.
        UIHelper.showLetterAgent(main);
        // A separate letter screen is built from the intent that showLetterAgent started.
        TabActivity agent = Robolectric.buildActivity(LetterMainActivity_.class, shadowOf(main).getNextStartedActivity()).setup().get();
        server.settle();
        assertEquals("TAB_AGENT", agent.getTabHost().getCurrentTabTag());
    }
}
