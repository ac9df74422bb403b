package com.eltatix.szapp.app;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eltatix.szapp.LocalHost;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.OrderModel;
import com.eltatix.szapp.ui.order.PaymentActivity;
import com.eltatix.szapp.ui.order.PaymentActivity_;
import com.eltatix.szapp.ui.order.PaymentResultActivity;
import com.eltatix.szapp.ui.order.PaymentResultActivity_;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    @Before
    public void pointAtThisMachine() {
        LocalHost.pointAt(LocalHost.closedPort());
    }

    /**
     * Screens are on the stack from creation to destruction: leaving the paid screen also closes
     * the payment screen behind it, and the two are then gone from the stack.
     */
    @Test
    public void leavingThePaidScreenClosesThePaymentScreen() {
        OrderModel order = new Gson().fromJson("{\"id\":42,\"totalPrice\":10.5}", OrderModel.class);
        ActivityController<PaymentActivity_> payment = Robolectric.buildActivity(PaymentActivity_.class,
                PaymentActivity_.intent(RuntimeEnvironment.getApplication()).model(order).get()).setup();
        ActivityController<PaymentResultActivity_> paid = Robolectric.buildActivity(PaymentResultActivity_.class).setup();
        AppManager appManager = AppManager.getInstance();
        assertSame(paid.get(), appManager.getTopActivity());
        assertSame(payment.get(), appManager.getActivity(PaymentActivity.class));

        paid.get().findViewById(R.id.iv_topbar_left).performClick();

        assertTrue(payment.get().isFinishing());
        assertTrue(paid.get().isFinishing());
        paid.destroy();
        payment.destroy();
        assertNull(appManager.getActivity(PaymentActivity.class));
        assertNull(appManager.getActivity(PaymentResultActivity.class));
    }
}
