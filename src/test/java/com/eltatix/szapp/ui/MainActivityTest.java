/*
 * Starts MainActivity with a VIEW intent carrying a szapp link and checks the activity it starts
 * next. A product link leads to the product details with the agent code carried over. A shop link
 * leads to the shop page, whose web view loads that shop's mobile URL on the backend.
 */
package com.eltatix.szapp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.shop.ShopNetworkActivity_;
import com.eltatix.szapp.ui.viscidityproduct.ProductDetails_;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A link from outside (the manifest's szapp: VIEW filter) opens its product or its shop. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void aLinkOpensItsProductOrItsShop() {
        // type picks the screen and id the item. agentNo is passed on unchanged as a string extra.
        Intent product = follow("szapp://open?type=product&id=5&agentNo=9DDJ");
        assertEquals(ProductDetails_.class.getName(), product.getComponent().getClassName());
        assertEquals("9DDJ", product.getStringExtra("agentNo"));
        ProductDetails_ details = Robolectric.buildActivity(ProductDetails_.class, product).setup().get();
        server.settle();
        assertEquals("米粒手机 10", ((TextView) details.findViewById(R.id.tv_product_detail_name)).getText().toString());

        // Shop id 2 becomes the path /mobile/shop/2 on the backend's base URL, followed by
        // fromOS=android.
        Intent shop = follow("szapp://open?type=shop&id=2");
        assertEquals(ShopNetworkActivity_.class.getName(), shop.getComponent().getClassName());
        ShopNetworkActivity_ page = Robolectric.buildActivity(ShopNetworkActivity_.class, shop).setup().get();
        assertEquals(server.backend().url() + "/mobile/shop/2?fromOS=android",
                shadowOf((WebView) page.findViewById(R.id.wv_shop)).getLastLoadedUrl());
    }

    /**
     * Each call builds a fresh main screen with the link as its intent and returns only the first
     * activity it started.
     */
    private static Intent follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        MainActivity main = Robolectric.buildActivity(MainActivity_.class, view).setup().get();
        return shadowOf(main).getNextStartedActivity();
    }
}
