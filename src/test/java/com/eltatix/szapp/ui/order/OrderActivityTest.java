/*
 * Checks the order list screen, and the screens it opens, against the local backend. open builds
 * the list for one status, or all orders when given null, then settles. rows and row read the
 * PullToRefreshListView's inner list, skipping its header and footer views. confirm taps a button
 * and accepts the dialog it raises. Assertions read both the screens and the rows the backend
 * stored; open and row are package-visible so the review tests can reach the evaluable order
 * through them.
 */
package com.eltatix.szapp.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.Screens;
import com.eltatix.szapp.enums.OrderStatus;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

    @ClassRule public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
        server.logIn();
    }

    /** The lists by status, each from the server; the whole list comes ten at a time. */
    @Test
    public void listsByStatusWithPaging() {
        for (int i = 0; i < 4; i++) {   // four more old, cancelled orders: eleven in all
            // Parsing the row's text gives a new JsonObject, so the property change below alters
            // the copy and not the object that row returned.
            JsonObject old = new JsonParser().parse(server.backend().row("orders", 7).toString()).getAsJsonObject();
            // Only createTime changes, by i, so the four copies have distinct times.
            old.addProperty("createTime", 1700000000000L + i);
            server.backend().insert("orders", old);
        }
        Activity all = open(server, null);
        // Ten of the eleven show on the first page. Pulling up loads the eleventh.
        assertEquals(10, rows(all));
        assertEquals("潮流服饰店", text(row(all, 0), R.id.order_list_item_tag_name));
        pullUp(all);
        assertEquals(11, rows(all));

        // The expected row count for each status, with the status name as the assertion message.
        Object[][] lists = {{OrderStatus.NEW, 2}, {OrderStatus.PAID, 1}, {OrderStatus.DELIVERED, 1}, {OrderStatus.EVALUABLE, 1}};
        for (Object[] list : lists) {
            assertEquals(list[0].toString(), list[1], rows(open(server, (OrderStatus) list[0])));
        }
    }

    /** A shipped order's detail, and its logistics messages from the server. */
    @Test
    public void detailAndLogistics() {
        Activity all = open(server, null);
        // Index 4 of the full list is the shipped order, SO2025000005.
        View delivered = row(all, 4);
        delivered.findViewById(R.id.order_list_item_tag_head).performClick();
        Activity detail = Robolectric.buildActivity(OrderDetailsActivity_.class, shadowOf(all).getNextStartedActivity()).setup().get();
        assertEquals("订单号：SO2025000005", text(detail, R.id.order_detail_no));
        assertEquals("收货人：张三", text(detail, R.id.order_detail_address_name));
        assertEquals("订单状态：待确认收货", text(detail, R.id.tv_order_detail_status));
        // The product count is read only after settling, because it appears after a later load.
        server.settle();
        assertEquals("共1件商品", text(detail, R.id.tv_order_product_number));   // one shirt

        // Settles once for the button's request and again after the logistics screen is set up.
        delivered.findViewById(R.id.btn_order_list_black).performClick();   // 查看物流
        server.settle();
        Activity logistics = Robolectric.buildActivity(LogisticsMessagesActivity_.class, shadowOf(all).getNextStartedActivity()).setup().get();
        server.settle();
        assertEquals("SF100000005", text(logistics, R.id.logistics_order_no));
        assertEquals(3, ((RecyclerView) logistics.findViewById(R.id.time_axis)).getAdapter().getItemCount());
    }

    /** Cancel a new order, ask a refund for a paid one, confirm receipt of a shipped one, delete a cancelled one. */
    @Test
    public void cancelRefundConfirmDelete() {
        Activity all = open(server, null);
        confirm(row(all, 0).findViewById(R.id.btn_order_list_black));   // 取消订单
        confirm(row(all, 2).findViewById(R.id.btn_order_list_black));   // 退款
        // Asking for a refund opens the refund screen, and order 3 stays PAID below.
        Intent refund = shadowOf(all).getNextStartedActivity();
        Activity refundment = Robolectric.buildActivity(RefundmentActivity_.class, refund).setup().get();
        assertEquals("退款处理中", text(refundment, R.id.tv_order_back_status));
        confirm(row(all, 4).findViewById(R.id.btn_order_list_pink));    // 确认收货
        confirm(row(all, 6).findViewById(R.id.btn_order_list_black));   // 删除订单

        assertEquals("CANCELED", status(1));
        assertEquals("PAID", status(3));
        assertEquals("CONFIRMED", status(5));
        // Deleting removes order 7 from the backend outright.
        assertNull(server.backend().row("orders", 7));
        assertEquals(21, server.backend().row("products", 1).getAsJsonArray("items").get(0).getAsJsonObject().get("number").getAsInt());
        assertEquals(6, rows(open(server, null)));
    }

    private static String status(long id) {
        return server.backend().row("orders", id).get("status").getAsString();
    }

    /**
     * Settles twice: once so the dialog is showing, and once so the request behind the positive
     * button has completed.
     */
    private static void confirm(View button) {
        button.performClick();
        server.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        server.settle();
    }

    /** The order list of this status (null: all), as the "my" screen opens it, loaded from the server. */
    static Activity open(LocalBackend server, OrderStatus status) {
        Activity orders = Robolectric.buildActivity(OrderActivity_.class, OrderActivity_.intent(RuntimeEnvironment.getApplication())
                .title("订单").status(status).get()).setup().get();
        server.settle();
        return orders;
    }

    private static ListView list(Activity orders) {
        return ((PullToRefreshListView) orders.findViewById(R.id.order_list_view)).getRefreshableView();
    }

    private static int rows(Activity orders) {
        ListView list = list(orders);
        // Headers and footers sit in the same adapter. For example, one header and one footer
        // around ten orders give an adapter count of 12 and 10 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View row(Activity orders, int i) {
        ListView list = list(orders);
        // The index is shifted past the headers so 0 is the first order. Each call inflates a new
        // row, so a click acts on that view only.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** The user pulls the list's end: the next page is asked for. */
    private static void pullUp(Activity orders) {
        Screens.pullUp((PullToRefreshListView) orders.findViewById(R.id.order_list_view));
        // Settles so the next page's response is added before rows are counted.
        server.settle();
    }

    private static String text(Object parent, int id) {
        // Takes either an Activity or a View, so one helper reads both detail screens and list
        // rows.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
