/*
 * Drives the shop screen under Robolectric against a local server that both tests share. The first
 * test checks the URL the WebView loads and the category menu that the title button shows. It then
 * calls the page's JS interface the way the page's links do, and checks which screen each call
 * starts and with which extra. The second test logs in and toggles following shop 1, checking the
 * label on a first and a second opening and the rows the server keeps. Both tests build the screen
 * through open, which waits on the server before returning.
 */
package com.eltatix.szapp.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ShopProductCategory;
import com.eltatix.szapp.ui.viscidityproduct.ProductDetails_;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The shop page and following a shop, through ShopNetworkActivity against the server. */
@RunWith(RobolectricTestRunner.class)
public class ShopNetworkActivityTest {

    /**
     * A class rule, so one server instance serves both tests in this class.
     */
    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        // Runs before each test, so every test starts with the app aimed at this server.
        server.pointApp();
    }

    /** The page and the category menu come from the server; the page's links open products and the list. */
    @Test
    public void showsTheShopPageItsMenuAndFollowsItsLinks() {
        ShopNetworkActivity shop = open(1);
        WebView page = shop.findViewById(R.id.wv_shop);
        String url = shadowOf(page).getLastLoadedUrl();
        // The loaded URL is the server's base, the shop path for id 1 and the platform flag the
        // screen appends.
        assertEquals(server.backend().url() + "/mobile/shop/1?fromOS=android", url);

        // The title's right button opens the category menu; its adapter then holds four groups,
        // and the fourth, at index 3, is 连衣裙.
        shop.findViewById(R.id.btn_title_right).performClick();
        ExpandableListAdapter menu = ((ExpandableListView) shop.findViewById(R.id.shop_category_expandableListView))
                .getExpandableListAdapter();
        assertEquals(4, menu.getGroupCount());
        assertEquals("连衣裙", ((ShopProductCategory) menu.getGroup(3)).name);

        // The WebView adds the page's JS interface as the page starts; a link calls it as the page's script does.
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        ShopJsInterFace js = (ShopJsInterFace) shadowOf(page).getJavascriptInterface("shop");
        // Reads the page's HTML as the server sends it and finds the first showProductDetail link:
        // group 1 is the quoted product id and group 2 is the link text up to the next tag.
        Matcher product = Pattern.compile("javascript:shop\\.showProductDetail\\('(\\d+)'\\)\">([^<]*)<").matcher(server.fetch(url));
        assertTrue(product.find());
        assertTrue(product.group(2).startsWith("亲子T恤"));
        // Calls the interface as that link would; the screen starts product details with the id as
        // a long extra, 1308 for this page.
        js.showProductDetail(product.group(1));
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(ProductDetails_.class.getName(), next.getComponent().getClassName());
        assertEquals(1308L, next.getLongExtra("productId", 0));
        // The page carries the more-products link, and its call opens the shop's recycler list
        // with shopId 1.
        assertTrue(server.fetch(url).contains("javascript:shop.showProductMore()"));
        js.showProductMore();
        next = shadowOf(shop).getNextStartedActivity();
        assertEquals(ShopRecyclerListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("shopId", 0));
    }

    /** A member follows a shop; the server keeps it, so the shop shows it when opened again. */
    @Test
    public void followsAndUnfollowsAShop() {
        // Following a shop needs a logged-in member.
        server.logIn();
        ShopNetworkActivity shop = open(1);
        assertEquals("关注", follow(shop).getText().toString());
        follow(shop).performClick();
        // settle sits between the click and the check so the server's reply can change the label
        // first.
        server.settle();
        assertEquals("已关注", follow(shop).getText().toString());

        // A second screen for the same shop gets its state from the server, so it shows the follow
        // made above.
        ShopNetworkActivity again = open(1);
        assertEquals("已关注", follow(again).getText().toString());
        follow(again).performClick();
        server.settle();
        assertEquals("关注", follow(again).getText().toString());
        // After the unfollow, the server holds no shopAttentions row for shop 1.
        assertTrue(server.backend().rows("shopAttentions", f -> f.get("shopId").getAsLong() == 1).isEmpty());
    }

    /**
     * Builds the screen from the generated intent builder carrying shopId, runs it through setup,
     * then settles the server before any caller reads a view.
     */
    private static ShopNetworkActivity open(int shopId) {
        ShopNetworkActivity shop = Robolectric.buildActivity(ShopNetworkActivity_.class,
                ShopNetworkActivity_.intent(RuntimeEnvironment.getApplication()).shopId(shopId).get()).setup().get();
        server.settle();
        return shop;
    }

    /**
     * The follow toggle, whose text is either 关注 or 已关注.
     */
    private static TextView follow(ShopNetworkActivity shop) {
        return shop.findViewById(R.id.tv_attention_shop);
    }
}
