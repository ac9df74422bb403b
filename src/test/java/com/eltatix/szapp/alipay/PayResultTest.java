package com.eltatix.szapp.alipay;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayResultTest {

    /** Billing is not available: PayTask's answer reads as a status that is neither paid nor pending. */
    @Test
    public void payTaskAnswerIsNotPaid() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        String answer = new PayTask(activity).pay("partner=\"1\"&out_trade_no=\"42\"", true);

        String status = new PayResult(answer).getResultStatus();

        assertNotNull(status);
        assertNotEquals("9000", status);
        assertNotEquals("8000", status);
    }
}
