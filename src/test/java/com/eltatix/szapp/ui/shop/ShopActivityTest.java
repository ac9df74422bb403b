/*
 * Opens the shop screen for shop 1 through its generated intent builder, waits for the server, and
 * checks the shop's name and both of its product grids. The grids hold three recommended products
 * and six other products, and the first item of each is checked by name.
 */
package com.eltatix.szapp.ui.shop;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ListProductModel;
import com.eltatix.szapp.model.ProductModel;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old native shop home, which no route reaches, opened by its intent. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    /**
     * One server serves the class.
     */
    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void showsTheShopItsRecommendedAndItsMostViewedProducts() {
        ShopActivity shop = Robolectric.buildActivity(ShopActivity_.class,
                ShopActivity_.intent(RuntimeEnvironment.getApplication()).shopId(1).get()).setup().get();
        // Waits until the shop details and both grid lists have loaded from the server before any
        // view is read.
        server.settle();
        assertEquals("潮流服饰店", ((TextView) shop.findViewById(R.id.shop_name)).getText().toString());
        // The recommended grid holds ProductModel items and the other grid holds ListProductModel
        // items, so each is cast to its own type.
        GridView recommended = shop.findViewById(R.id.shop_gridview);
        assertEquals(3, recommended.getAdapter().getCount());
        assertEquals("碎花连衣裙", ((ProductModel) recommended.getAdapter().getItem(0)).getName());
        GridView products = shop.findViewById(R.id.shop_product_gridview);
        assertEquals(6, products.getAdapter().getCount());
        assertEquals("polo衫T恤", ((ListProductModel) products.getAdapter().getItem(0)).getName());
    }
}
