package com.eltatix.szapp.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.eltatix.szapp.LocalHost;
import com.eltatix.szapp.model.OrderModel;
import com.eltatix.szapp.ui.order.PaymentActivity;
import com.eltatix.szapp.ui.order.PaymentActivity_;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    @Before
    public void pointAtThisMachine() {
        LocalHost.pointAt(LocalHost.closedPort());
    }

    /** Billing is not available: Alipay's answer is read as not paid, and no paid screen follows. */
    @Test
    public void alipayAnswerIsNotPaid() {
        OrderModel order = new Gson().fromJson("{\"id\":42,\"totalPrice\":10.5}", OrderModel.class);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity_.class,
                PaymentActivity_.intent(RuntimeEnvironment.getApplication()).model(order).get())
                .setup().get();

        Message answer = Message.obtain();
        answer.what = 1;
        answer.obj = new PayTask(payment).pay("out_trade_no=\"42\"", true);
        payment.alipayResult(answer);

        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(payment).getNextStartedActivity());
    }
}
