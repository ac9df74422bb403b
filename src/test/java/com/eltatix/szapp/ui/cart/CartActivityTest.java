/*
 * Tests the cart against the backend: selecting and editing lines, clearing the invalid line and
 * deleting, checkout through PlaceOrderActivity with the server either making or refusing the
 * order, and choosing a friend as a line's agent. Every test opens CartActivity through open(),
 * which sets MainActivity as its parent before setup. Cart rows are read through line(), which
 * binds a shop row and then the line inside that row's own list. Assertions read both the screen's
 * text and backend rows such as cartProducts, orders and products, so each change is checked on
 * the server side too.
 */
package com.eltatix.szapp.ui.cart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.MainActivity_;
import com.eltatix.szapp.ui.common.SelectAgentActivity_;
import com.eltatix.szapp.ui.order.PaymentActivity_;
import com.eltatix.szapp.ui.order.PlaceOrderActivity_;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {

    @ClassRule public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    /** Select, change the quantity, clear the invalid line, delete; the totals follow the server's cart. */
    @Test
    public void selectChangeClearDelete() {
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        server.logIn();
        // the merchant sells out the phone in the cart (line 2): that line turns invalid
        server.backend().row("products", 5).getAsJsonArray("items").get(0).getAsJsonObject().addProperty("number", 0);
        CartActivity cart = open(main);
        assertEquals(2, cart.cartAdapter.getCount());

        View shirt = line(cart, 0, 0);
        assertEquals("纯棉圆领T恤", text(shirt, R.id.cart_product_name));
        assertEquals(View.GONE, shirt.findViewById(R.id.cart_product_btn).getVisibility());   // 删除 is for invalid lines only
        ((CheckBox) shirt.findViewById(R.id.cart_product_chk)).setChecked(true);
        server.settle();
        // Checking the shirt line gives ￥118.0 and 结算（2）, where 2 is the line's quantity. After
        // one add the quantity becomes 3 and the total becomes ￥177.0, which is 59.0 a shirt in
        // both cases.
        assertEquals("￥118.0", text(cart, R.id.cart_account_total));
        assertEquals("结算（2）", text(cart, R.id.cart_account_payoff));
        // The invalid phone line shows no checkbox, so it cannot be added to the selection.
        assertEquals(View.GONE, line(cart, 1, 0).findViewById(R.id.cart_product_chk).getVisibility());

        // The header's right button toggles edit mode. The add button is used in edit mode, and
        // the total is read after the same button has ended edit mode.
        cart.findViewById(R.id.btn_main_header_right).performClick();   // edit
        line(cart, 0, 0).findViewById(R.id.ib_cart_add).performClick();
        server.settle();
        // The add reached the server: the quantity in cartProducts row 1, the shirt line, is now
        // 3.
        assertEquals(3, number(1));
        cart.findViewById(R.id.btn_main_header_right).performClick();   // done
        server.settle();
        assertEquals("￥177.0", text(cart, R.id.cart_account_total));

        cart.findViewById(R.id.btn_main_header_right).performClick();
        cart.findViewById(R.id.btn_cart_clear_valid).performClick();
        // The third toggle puts the cart back into edit mode. The test waits until cartProducts
        // row 2 is gone, then settles again so the screen has reloaded before the count.
        server.settleUntil(() -> server.backend().row("cartProducts", 2) == null);
        server.settle();
        assertEquals(1, cart.cartAdapter.getCount());

        ((CheckBox) line(cart, 0, 0).findViewById(R.id.cart_product_chk)).setChecked(true);
        // The cart is still in edit mode, where the payoff button deletes the checked lines
        // instead of checking out; once row 1 is gone the cart shows no shop rows.
        cart.findViewById(R.id.cart_account_payoff).performClick();      // 删除
        server.settleUntil(() -> server.backend().row("cartProducts", 1) == null);
        server.settle();
        assertEquals(0, cart.cartAdapter.getCount());
    }

    /** Checkout from the cart shows the default address and the items; submitting makes the order on the server. */
    @Test
    public void checkoutMakesTheOrder() {
        Activity place = checkoutTheShirt();
        assertEquals("张三", text(place, R.id.place_order_address_name));
        assertTrue(text(place, R.id.place_order_address).endsWith("建国路88号1单元101"));
        assertEquals("提交订单（2）", text(place, R.id.place_order_submit));
        // The order page shows the default address, 提交订单（2） from the shirt's quantity, and ￥128.0,
        // which is 10.0 more than the cart's ￥118.0 for the same two shirts.
        assertEquals("￥128.0", text(place, R.id.place_order_account));

        place.findViewById(R.id.place_order_submit).performClick();
        server.settleUntil(place::isFinishing);
        // The new order is row 8, with status NEW and a total of 128.0. Product 1's stock number
        // reads 18 afterwards, and the cart line is removed.
        JsonObject order = server.backend().row("orders", 8);
        assertEquals("NEW", order.get("status").getAsString());
        assertEquals(128.0, order.get("totalPrice").getAsDouble(), 0);
        assertEquals(18, server.backend().row("products", 1).getAsJsonArray("items").get(0).getAsJsonObject().get("number").getAsInt());
        assertNull(server.backend().row("cartProducts", 1));
        // Placing the order finishes this screen and starts PaymentActivity.
        assertEquals(PaymentActivity_.class.getName(), shadowOf(place).getNextStartedActivity().getComponent().getClassName());
    }

    /** Checkout after others bought the stock out: the server refuses with its message, makes no order and keeps the line. */
    @Test
    public void checkoutRefusedWhenTheStockRanOut() {
        Activity place = checkoutTheShirt();
        // The stock is cut to 1 after the order page has loaded but before submit. That is below
        // the line's quantity of 2, so the server refuses and its message becomes the toast.
        server.backend().row("products", 1).getAsJsonArray("items").get(0).getAsJsonObject().addProperty("number", 1);
        place.findViewById(R.id.place_order_submit).performClick();
        server.settle();
        assertEquals("纯棉圆领T恤 库存不足", ShadowToast.getTextOfLatestToast());
        assertNull(server.backend().row("orders", 8));
        // No order row 8 is made, and the cart line keeps its quantity of 2.
        assertEquals(2, number(1));
    }

    /** A friend who represents the phone's shop, picked in SelectAgentActivity, becomes the line's agent on the server. */
    @Test
    public void friendAgentPickedForALine() {
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        server.logIn();
        CartActivity cart = open(main);
        line(cart, 1, 0).findViewById(R.id.cart_agent_layout).performClick();
        server.settle();
        // Tapping the phone line's agent area starts SelectAgentActivity. The same intent is used
        // to build that screen and to return its result to the cart.
        Intent choose = shadowOf(cart).getNextStartedActivity();
        Activity select = Robolectric.buildActivity(SelectAgentActivity_.class, choose).setup().get();
        ListView friends = (ListView) select.findViewById(R.id.lv_select_agent);
        assertEquals("李四", text(friends.getAdapter().getView(0, null, friends), R.id.tv_select_agent_name));
        // Clicking the first friend sets the select screen's result intent, which is then
        // delivered to the cart with RESULT_OK.
        friends.performItemClick(friends.getAdapter().getView(0, null, friends), 0, 0);
        shadowOf(cart).receiveResult(choose, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        server.settle();
        JsonObject line = server.backend().row("cartProducts", 2);
        assertEquals("7KQ2", line.get("agentSymbol").getAsString());
        assertEquals("SELECT", line.get("agentSymbolWay").getAsString());
        assertEquals("已选代言人：李四(7KQ2)", text(line(cart, 1, 0), R.id.cart_product_agent));
    }

    /** Logs in, selects the shirt line in the cart and goes to checkout. */
    private static Activity checkoutTheShirt() {
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        server.logIn();
        CartActivity cart = open(main);
        ((CheckBox) line(cart, 0, 0).findViewById(R.id.cart_product_chk)).setChecked(true);
        // Outside edit mode, the payoff button with the shirt checked starts PlaceOrderActivity
        // instead of deleting.
        cart.findViewById(R.id.cart_account_payoff).performClick();
        server.settle();
        // The order page is built from the intent the cart started and is settled before it is
        // returned, so its address and totals have loaded.
        Activity place = Robolectric.buildActivity(PlaceOrderActivity_.class, shadowOf(cart).getNextStartedActivity()).setup().get();
        server.settle();
        return place;
    }

    private static int number(long id) {
        // Reads a cart line's quantity from the backend, not from the screen; the row must still
        // exist.
        JsonObject row = server.backend().row("cartProducts", id);
        return (int) row.get("number").getAsLong();
    }

    static CartActivity open(Activity main) {
        ActivityController<CartActivity_> cart = Robolectric.buildActivity(CartActivity_.class);
        // The parent is set before setup so that it is already in place when the cart's lifecycle
        // runs.
        shadowOf(cart.get()).setParent(main);
        cart.setup();
        server.settle();
        return cart.get();
    }

    static ListView shops(CartActivity cart) {
        // The pull-to-refresh wrapper holds the real ListView that the shop rows are bound
        // against.
        return ((PullToRefreshListView) cart.findViewById(R.id.cart_listview)).getRefreshableView();
    }

    /** The view of line i of shop s, as the shop row's own list binds it. */
    static View line(CartActivity cart, int s, int i) {
        // Each call binds a fresh shop row (convertView null), so the line view reflects the
        // cart's current state; the tests call line() again after changes instead of reusing old
        // views.
        View shop = cart.cartAdapter.getView(s, null, shops(cart));
        ListView lines = (ListView) shop.findViewById(R.id.cart_product_listview);
        return lines.getAdapter().getView(i, null, (ViewGroup) lines);
    }

    static String text(Object parent, int id) {
        // Accepts an Activity or a View as the parent; anything else fails the cast.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
