/*
 * Opens the feedback screen from the settings screen and presses submit three times: with no text,
 * with text but no contact, and with both filled in. Each press's toast is read through Steps, and
 * the screen finishes only after the last press.
 */
package com.eltatix.szapp.ui.my;

import static com.eltatix.szapp.ui.my.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Feedback from the settings; the screen checks both fields, then thanks and closes (it sends nothing). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    /**
     * The Steps helper is bound to this class's backend.
     */
    private final Steps steps = new Steps(server);

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void bothFieldsAreNeededBeforeTheFeedbackIsTaken() {
        Activity settings = Robolectric.setupActivity(SettingActivity_.class);
        settings.findViewById(R.id.suggestions).performClick();
        // Reads on from the settings screen to the feedback screen that the click started.
        Activity feedback = steps.next(settings, FeedbackActivity_.class);

        assertEquals(feedback.getString(R.string.feedback_edit_null_hit), steps.toast(feedback, R.id.feedback_submit));
        type(feedback, R.id.feedback_edit, "希望增加夜间模式");
        assertEquals(feedback.getString(R.string.feedback_contact_null_hit), steps.toast(feedback, R.id.feedback_submit));
        // A missing contact keeps the screen open, like a missing message.
        assertFalse(feedback.isFinishing());
        type(feedback, R.id.feedback_contact, "13800000001");
        assertEquals(feedback.getString(R.string.feedback_success), steps.toast(feedback, R.id.feedback_submit));
        // Only with both fields filled does the screen finish, after the success toast.
        assertTrue(feedback.isFinishing());
    }
}
