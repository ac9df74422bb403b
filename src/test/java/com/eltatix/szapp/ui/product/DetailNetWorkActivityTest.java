/*
 * Exercises the web-style product detail screen against the local backend. open builds the screen
 * for a product id and settles. The tests then drive the WebView through its shadow, calling the
 * WebViewClient and the registered JavaScript interface by hand, since Robolectric renders no
 * page. Each screen that the detail or SKU screen starts is checked through the intent it started.
 * The buy flow reuses DetailParameterActivityTest.pick on the SKU screen, and
 * chooseTheOnlySkuAndConfirm works the side panel's spec list.
 */
package com.eltatix.szapp.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.order.PlaceOrderActivity_;
import com.eltatix.szapp.util.SharedPrefsUtil;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The web-style product detail that official-account posts open (DetailNetWorkActivity). */
@RunWith(RobolectricTestRunner.class)
public class DetailNetWorkActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    /** The page loads, its review link calls the page's JS interface, its links load, and following goes to the server. */
    @Test
    public void loadsThePageFollowsItsLinkAndFollowsTheProduct() {
        server.logIn();
        DetailNetWorkActivity detail = open(1);
        WebView page = detail.findViewById(R.id.wv_product_detail);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL is the backend's base, then /mobile/product/ and the id, with
        // fromOS=android.
        assertEquals(server.backend().url() + "/mobile/product/1?fromOS=android", url);
        // Reads the served page to show that it holds the review link that calls
        // product_detail.showEvaluation.
        assertTrue(server.fetch(url).contains("<a href=\"javascript:product_detail.showEvaluation()\">商品评价（12）</a>"));
        // The client is told the page has started before the interface is called, the order a real
        // load would follow.
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        ((DetailJsInterFace) shadowOf(page).getJavascriptInterface("product_detail")).showEvaluation();
        Intent reviews = shadowOf(detail).getNextStartedActivity();
        assertEquals(EvaluationDetailActivity_.class.getName(), reviews.getComponent().getClassName());
        // The review list gets the product's id as a long extra.
        assertEquals(1L, reviews.getLongExtra("productId", 0));
        // A link of the app's own site loads in the page; one to another site opens in the browser.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.backend().url() + "/mobile/product/2");
        assertEquals(server.backend().url() + "/mobile/product/2", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/news");
        assertEquals("https://other.example/news", shadowOf(detail).getNextStartedActivity().getDataString());
        // The outside link starts the browser and leaves the page on product 2.
        assertEquals(server.backend().url() + "/mobile/product/2", shadowOf(page).getLastLoadedUrl());

        TextView follow = detail.findViewById(R.id.tv_product_detail_concern);
        follow.performClick();
        server.settle();
        assertEquals("已关注", follow.getText().toString());
        // Exactly one follow row is stored for product 1.
        assertEquals(1, server.backend().rows("productAttentions", f -> f.get("productId").getAsLong() == 1).size());

        // Buy now: the SKU screen it opens goes on to checkout.
        detail.findViewById(R.id.btn_product_detail_pay).performClick();
        Activity sku = Robolectric.buildActivity(DetailParameterActivity_.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        server.settle();
        // Picks 白色 in spec row 0 and M in spec row 1 of the SKU screen, then a quantity of 1
        // before confirming.
        DetailParameterActivityTest.pick(server, sku, 0, "白色");
        DetailParameterActivityTest.pick(server, sku, 1, "M");
        ((EditText) sku.findViewById(R.id.et_quantity_num)).setText("1");
        sku.findViewById(R.id.btn_confirm).performClick();
        server.settle();
        Intent checkout = shadowOf(sku).getNextStartedActivity();
        assertEquals(PlaceOrderActivity_.class.getName(), checkout.getComponent().getClassName());
    }

    /**
     * Cart: the SKU chosen in the side panel joins the member's cart, with the agent that the share made from the
     * page returned. Buy: a guest logs in, then checks out.
     */
    @Test
    public void addsToTheCartAndBuysAfterLogIn() {
        // Set before open so the screen reads it while loading. With it set, the agent label shows
        // 李四(7KQ2), and the cart row below carries agentSymbol 7KQ2.
        SharedPrefsUtil.putStringValue(RuntimeEnvironment.getApplication(), "SCANCAPTURESHARE", "SCANCAPTURESHARESUCCESS");
        DetailNetWorkActivity detail = open(8);
        assertEquals("李四(7KQ2)", ((TextView) detail.findViewById(R.id.agentNO)).getText().toString());
        // As a guest, buying starts the login screen. The test logs in on the backend and returns
        // RESULT_OK to that start.
        detail.findViewById(R.id.btn_product_detail_pay).performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        server.logIn();
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
        // Confirming before any SKU is chosen gives a toast and no checkout.
        detail.findViewById(R.id.confirmBtn).performClick();
        assertEquals("请选择商品规格", ShadowToast.getTextOfLatestToast());
        chooseTheOnlySkuAndConfirm(detail);
        Intent checkout = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlaceOrderActivity_.class.getName(), checkout.getComponent().getClassName());

        // The panel keeps the SKU chosen before.
        detail.findViewById(R.id.btn_product_detail_cart).performClick();
        // The panel already holds the SKU chosen for the purchase, so confirming at once adds item
        // 801 to the cart.
        detail.findViewById(R.id.confirmBtn).performClick();
        server.settle();
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.backend().rows("cartProducts", c -> c.get("productItemId").getAsLong() == 801
                && c.get("agentSymbol").getAsString().equals("7KQ2")).size());
    }

    private static void chooseTheOnlySkuAndConfirm(DetailNetWorkActivity detail) {
        // Idles so the panel's spec list is current, then taps the first value of the first spec
        // row and confirms.
        ShadowLooper.idleMainLooper();
        ListView norms = detail.findViewById(R.id.normList);
        View row = norms.getAdapter().getView(0, null, norms);
        AbsListView grid = row.findViewById(R.id.normGridView);
        View sku = grid.getAdapter().getView(0, null, grid);
        sku.findViewById(R.id.normValue).performClick();
        detail.findViewById(R.id.confirmBtn).performClick();
        server.settle();
    }

    private static DetailNetWorkActivity open(long productId) {
        // Built through the generated intent builder with the product id, then settled so the page
        // and details have loaded.
        DetailNetWorkActivity detail = Robolectric.buildActivity(DetailNetWorkActivity_.class, DetailNetWorkActivity_
                .intent(RuntimeEnvironment.getApplication()).productId(productId).get()).setup().get();
        server.settle();
        return detail;
    }
}
