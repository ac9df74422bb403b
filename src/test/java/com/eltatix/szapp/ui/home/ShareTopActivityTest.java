/*
 * Checks the share ranking screen and the mobile specials screen against the backend's own tables
 * instead of fixed names, recomputing every expected list from the rows. Ranked shops and products
 * are compared by name and in order. The first shop's product grid count, the tap on a product and
 * the specials' name-and-price cells are checked as well. mostShared, names and texts turn rows
 * and list items into string lists that can be compared.
 */
package com.eltatix.szapp.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.viscidityproduct.ProductDetails_;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import backend.Backend;

/**
 * The share rankings of shops and products, and the mobile-only specials. No route reaches these
 * screens; they open by the intents UIHelper.showShareTop and showMobileSpecial build.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTopActivityTest {

    @ClassRule public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void shopAndProductRankingsThenTheMobileSpecials() {
        // Built with the activity's own generated intent builder, the way other screens would open
        // it.
        ShareTopActivity top = Robolectric.buildActivity(ShareTopActivity_.class,
                ShareTopActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        ListView shops = (ListView) top.findViewById(R.id.lv_share_top_shop);
        server.settleUntil(() -> shops.getAdapter() != null);
        assertEquals(names(mostShared("shops")), texts(shops, R.id.tv_shop_name));
        // The top shop's id, used below to count that shop's products that are on sale.
        long first = Backend.r(mostShared("shops").get(0), "id");
        // Row 0 is built off-screen from the adapter, and its grid is taken from that view.
        GridView shopProducts = (GridView) shops.getAdapter().getView(0, null, shops).findViewById(R.id.gv_shop_product);
        ShadowLooper.idleMainLooper(); // the row's thumbnails are bound on the UI thread's next turn
        // A shop row shows at most three on-sale products: a shop with five ON products expects 3,
        // and one with two expects 2.
        assertEquals(Math.min(3, server.backend().rows("products", p -> Backend.r(p, "shopId") == first
                && "ON".equals(Backend.s(p, "status"))).size()), shopProducts.getAdapter().getCount());

        // Switching tabs loads the product ranking into its own list, which is waited on
        // separately.
        top.findViewById(R.id.ll_tab_product).performClick();
        ListView products = (ListView) top.findViewById(R.id.lv_share_top_product);
        server.settleUntil(() -> products.getAdapter() != null);
        assertEquals(names(mostShared("products")), texts(products, R.id.tv_product_name));
        // Clicking position 0, the most shared product, must open its detail screen.
        products.performItemClick(null, 0, 0);
        Intent product = shadowOf(top).getNextStartedActivity();
        assertEquals(ProductDetails_.class.getName(), product.getComponent().getClassName());

        // The specials show the price for the app alone.
        SpecialProductActivity special = Robolectric.buildActivity(SpecialProductActivity_.class,
                SpecialProductActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        GridView grid = (GridView) special.findViewById(R.id.base_grid);
        server.settleUntil(() -> grid.getAdapter() != null);
        List<String> expected = new ArrayList<>();
        // The expected specials are the rows with hasMobilePrice set and status ON, in table
        // order. Each price is mobilePrice when the row has one and price otherwise, formatted
        // through the RMB string.
        for (JsonObject p : server.backend().rows("products", p -> Backend.b(p, "hasMobilePrice") && "ON".equals(Backend.s(p, "status")))) {
            expected.add(Backend.s(p, "name") + " " + special.getString(R.string.RMB, p.get(Backend.s(p, "mobilePrice") != null ? "mobilePrice" : "price").getAsBigDecimal()));
        }
        List<String> shown = new ArrayList<>();
        // Each cell is built for its position and its two texts are joined with a space, to match
        // the expected strings.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            android.view.View cell = grid.getAdapter().getView(i, null, grid);
            shown.add(((TextView) cell.findViewById(R.id.tv_special_product_name)).getText() + " "
                    + ((TextView) cell.findViewById(R.id.tv_special_product_price)).getText());
        }
        assertEquals(expected, shown);
    }

    /** The rows of a table (products on sale only), most shared first, at most ten. */
    private static List<JsonObject> mostShared(String table) {
        // Any table other than products keeps all its rows; products keeps only rows whose status
        // is ON.
        List<JsonObject> rows = server.backend().rows(table, r -> !"products".equals(table) || "ON".equals(Backend.s(r, "status")));
        // Highest sharedNum first.
        rows.sort(Comparator.comparingLong((JsonObject r) -> Backend.r(r, "sharedNum")).reversed());
        // The first ten rows, or all of them when there are fewer: 7 rows give 7.
        return rows.subList(0, Math.min(10, rows.size()));
    }

    private static List<String> names(List<JsonObject> rows) {
        List<String> names = new ArrayList<>();
        for (JsonObject row : rows) {
            names.add(Backend.s(row, "name"));
        }
        return names;
    }

    /**
     * Each row's view is built fresh from the adapter, and its text view with the given id is
     * read.
     */
    private static List<String> texts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
