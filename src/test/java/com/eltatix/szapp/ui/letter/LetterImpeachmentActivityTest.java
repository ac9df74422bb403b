/*
 * Reports a post through the app's screens against the local backend. The test opens the feeds
 * screen and taps the report button on the first post. It builds the report screen from the intent
 * that tap started, then picks the second reason the server listed. It checks the toast, that the
 * screen closes, and the row the backend stored. Before each read the test calls settle(), so the
 * screens' server calls have been answered.
 */
package com.eltatix.szapp.ui.letter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.social.FeedsActivity_;
import com.eltatix.szapp.ui.social.Rows;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Report a post, for a reason the server gives. */
@RunWith(RobolectricTestRunner.class)
public class LetterImpeachmentActivityTest {

    /**
     * One backend for the whole class: as a ClassRule it is set up once, before the first test,
     * and its tables carry over between tests.
     */
    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        // Runs before each test. The app is pointed at the backend before logging in, so the login
        // and every later screen request go to it.
        server.pointApp();
        server.logIn();
    }

    @Test
    public void reportsAPostForAReasonFromTheServer() {
        Activity feeds = Robolectric.setupActivity(FeedsActivity_.class);
        server.settle();
        // Row 0 is the first post of the feed list, so targetId 1 below is that post's id.
        Rows.at((RecyclerView) feeds.findViewById(R.id.listlayout), 0).findViewById(R.id.report_btn).performClick();
        // Robolectric only records the intent the tap starts. The report screen is built from that
        // intent, so it gets the post's extras.
        Activity report = Robolectric.buildActivity(LetterImpeachmentActivity_.class,
                shadowOf(feeds).getNextStartedActivity()).setup().get();
        server.settle();

        ListView reasons = (ListView) report.findViewById(R.id.lv_reasons);
        // Four reasons came from the server. Index 1 is the second one, the same item clicked
        // below and then found in the stored row.
        assertEquals(4, reasons.getAdapter().getCount());
        assertEquals("广告骚扰", reasons.getAdapter().getItem(1));
        shadowOf(reasons).performItemClick(1);
        server.settle();

        assertEquals("举报成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
        // Row 1 of impeachments is the report this click stored, made by logged-in member 1
        // against post 1.
        JsonObject kept = server.backend().row("impeachments", 1);
        assertEquals("FEED", Backend.s(kept, "type"));
        assertEquals("广告骚扰", Backend.s(kept, "reason"));
        assertEquals(1, Backend.r(kept, "targetId"));
        assertEquals(1, Backend.r(kept, "memberId"));
    }
}
