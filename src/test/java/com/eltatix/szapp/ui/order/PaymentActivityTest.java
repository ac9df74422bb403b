/*
 * Drives the payment screen against the local backend, with AlipayGateway registered as a
 * Robolectric shadow. The com.alipay.sdk package is instrumented so the shadow can take effect
 * there. The static AlipayGateway.paid flag sets the result of an Alipay attempt and is reset
 * before each test, because static state outlives a test. Each test builds PaymentActivity_ from
 * either an order list (models) or one order (model), picks a gateway by its code and pays. It
 * then builds the result screen from the intent the payment screen started.
 */
package com.eltatix.szapp.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.alipay.AlipayGateway;
import com.eltatix.szapp.app.AppManager;
import com.eltatix.szapp.model.OrderModel;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlipayGateway.class, instrumentedPackages = "com.alipay.sdk")
public class PaymentActivityTest {

    @ClassRule public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
        AlipayGateway.paid = false;
    }

    /**
     * The gateways come from the server; WeChat Pay needs the WeChat app; Alipay's stand-in
     * answers unpaid; set to paid, the gateway notifies the server and the paid screen shows the
     * order; leaving it closes the payment screen too.
     */
    @Test
    public void paysANewOrder() {
        server.logIn();
        ArrayList<OrderModel> orders = new ArrayList<>();
        // A minimal order parsed from JSON. Its id 1 is the backend's order 1, whose stored status
        // is checked below.
        orders.add(new Gson().fromJson("{\"id\":1,\"totalPrice\":69.0}", OrderModel.class));
        ActivityController<PaymentActivity_> screen = Robolectric.buildActivity(PaymentActivity_.class,
                PaymentActivity_.intent(RuntimeEnvironment.getApplication()).models(orders).get()).setup();
        PaymentActivity payment = screen.get();
        server.settle();
        ListView gateways = (ListView) payment.findViewById(R.id.lv_gateways);
        assertEquals(2, gateways.getAdapter().getCount());
        assertEquals("￥69.0", ((TextView) payment.findViewById(R.id.tv_payment_money)).getText().toString());

        // Paying with no gateway chosen is refused at once with a toast, so no settle comes before
        // the check.
        payment.findViewById(R.id.bt_payment).performClick();
        assertEquals("请您先选择支付方式", ShadowToast.getTextOfLatestToast());

        choose(gateways, "WEIXIN");
        payment.findViewById(R.id.bt_payment).performClick();
        server.settle();
        assertEquals("您还没安装微信，暂不能进行此操作", ShadowToast.getTextOfLatestToast());

        choose(gateways, "ALIPAY");
        payment.findViewById(R.id.bt_payment).performClick();
        // Waits for the failure toast. Then no next screen must have been started, and order 1
        // must still be NEW on the backend.
        server.settleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(payment).getNextStartedActivity());
        assertEquals("NEW", server.backend().row("orders", 1).get("status").getAsString());

        AlipayGateway.paid = true;
        // With paid set, the same button now ends in the success toast and order 1 becomes PAID.
        payment.findViewById(R.id.bt_payment).performClick();
        server.settleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("PAID", server.backend().row("orders", 1).get("status").getAsString());
        Intent next = shadowOf(payment).getNextStartedActivity();
        // The controller is kept so the result screen can be destroyed at the end.
        ActivityController<PaymentResultActivity_> paid = Robolectric.buildActivity(PaymentResultActivity_.class, next).setup();
        server.settle();
        assertEquals("收货人：张三", ((TextView) paid.get().findViewById(R.id.tv_consignee)).getText().toString());
        assertEquals("￥69.0", ((TextView) paid.get().findViewById(R.id.tv_price)).getText().toString());

        // The top-bar back button on the result screen must finish both screens. Once both
        // controllers are destroyed, AppManager must no longer hold a PaymentActivity.
        paid.get().findViewById(R.id.iv_topbar_left).performClick();
        assertTrue(payment.isFinishing());
        assertTrue(paid.get().isFinishing());
        paid.destroy();
        screen.destroy();
        assertNull(AppManager.getInstance().getActivity(PaymentActivity.class));
    }

    /** One order paid from its own screen (model, not models): the paid screen still shows its price and recipient. */
    @Test
    public void paysOneOrderByAlipay() {
        server.logIn();
        OrderModel order = new Gson().fromJson("{\"id\":2,\"totalPrice\":1299.0}", OrderModel.class);
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity_.class,
                PaymentActivity_.intent(RuntimeEnvironment.getApplication()).model(order).get()).setup().get();
        server.settle();
        choose((ListView) payment.findViewById(R.id.lv_gateways), "ALIPAY");
        AlipayGateway.paid = true;
        payment.findViewById(R.id.bt_payment).performClick();
        server.settleUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        PaymentResultActivity paid = Robolectric.buildActivity(PaymentResultActivity_.class,
                shadowOf(payment).getNextStartedActivity()).setup().get();
        server.settle();
        assertEquals("￥1299.0", ((TextView) paid.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("收货人：张三", ((TextView) paid.findViewById(R.id.tv_consignee)).getText().toString());
    }

    @SuppressWarnings("unchecked")
    private static void choose(ListView gateways, String code) {
        // Gateway items are string maps. The row whose code matches is clicked, with its position
        // also passed as the id; if no code matches, nothing is clicked.
        for (int i = 0; i < gateways.getAdapter().getCount(); i++) {
            if (code.equals(((Map<String, String>) gateways.getAdapter().getItem(i)).get("code"))) {
                gateways.performItemClick(gateways.getAdapter().getView(i, null, gateways), i, i);
            }
        }
    }
}
