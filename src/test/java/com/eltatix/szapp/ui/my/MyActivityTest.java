package com.eltatix.szapp.ui.my;

import static org.junit.Assert.assertEquals;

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
import org.robolectric.android.controller.ActivityController;

/** The account centre shows the member and the order counts by status the server computes. */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void orderCountsByStatusComeFromTheServer() {
        server.logIn();
        ActivityController<MyActivity_> controller = Robolectric.buildActivity(MyActivity_.class).setup();
        MyActivity_ my = controller.get();
        server.settleUntil(() -> my.obligationTxt.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, my.findViewById(R.id.myHeaderTop).getVisibility());
        assertEquals("张三", text(my, R.id.tv_user_name));
        // The seeded member's orders: two new, one paid, one delivered, one confirmed but not reviewed.
        assertEquals("2", text(my, R.id.obligationTxt));
        assertEquals("1", text(my, R.id.shipmentTxt));
        assertEquals("1", text(my, R.id.receiveTxt));
        assertEquals("1", text(my, R.id.evaluateTxt));

        // The merchant ships the paid order; coming back to the tab shows the new counts.
        server.backend().row("orders", 3).addProperty("status", "DELIVERED");
        controller.pause().resume();
        server.settleUntil(() -> my.shipmentTxt.getVisibility() == View.GONE);
        assertEquals("2", text(my, R.id.receiveTxt));
    }

    private static String text(MyActivity_ my, int id) {
        return ((TextView) my.findViewById(id)).getText().toString();
    }
}
