/*
 * Checks a shop's product lists under Robolectric against a local server. The first test opens
 * category 1 of shop 1, sorts it by price, and then searches the shop, first with an empty box and
 * then for 衬衫. It follows the search into the result screen and rebuilds that screen as a device
 * turn would. The second test opens the shop's whole list and gives the window a fixed layout so
 * the RecyclerView can scroll. It then scrolls until a second page arrives and compares the names
 * shown with the server's own product rows.
 */
package com.eltatix.szapp.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.product.RecyclerListActivityTest;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** A shop's products by shop category, sorted, and by a search in the shop (an empty one is refused). */
@RunWith(RobolectricTestRunner.class)
public class ShopProductListActivityTest {

    /**
     * A class rule: the same server instance serves both tests.
     */
    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        // Runs before each test so each one begins with the app aimed at this server.
        server.pointApp();
    }

    @Test
    public void listsACategorySortsItAndSearchesTheShop() {
        // As the shop page's category menu opens it.
        ShopProductListActivity list = Robolectric.buildActivity(ShopProductListActivity_.class, ShopProductListActivity_
                .intent(RuntimeEnvironment.getApplication()).shopId(1).categoryId(1).get()).setup().get();
        server.settle();
        // The first load of category 1 shows ten products, with polo衫T恤 first.
        assertEquals(10, list.quickAdapter.getCount());
        assertEquals("polo衫T恤", list.quickAdapter.getItem(0).getName());
        // Sorting by price refetches the list, so a different product, 纯色T恤, comes first.
        list.findViewById(R.id.sort_button_price).performClick();
        server.settle();
        assertEquals("纯色T恤", list.quickAdapter.getItem(0).getName());

        ShopSearchActivity search = Robolectric.buildActivity(ShopSearchActivity_.class,
                ShopSearchActivity_.intent(RuntimeEnvironment.getApplication()).shopId(1).get()).setup().get();
        // With the box still empty, the button shows the search_key prompt and starts no screen.
        search.findViewById(R.id.btn_title_right).performClick();
        assertEquals(search.getString(R.string.search_key), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
        ((EditText) search.findViewById(R.id.cet_title_search)).setText("衬衫");
        search.findViewById(R.id.btn_title_right).performClick();
        // The intent the search started is handed to a new result screen, as the system would do.
        Intent found = shadowOf(search).getNextStartedActivity();
        ActivityController<ShopRecyclerListActivity> shown = Robolectric.buildActivity(ShopRecyclerListActivity.class, found).setup();
        server.settle();
        // names collects each product_name text under the list; one product matches 衬衫.
        assertEquals(Arrays.asList("商务长袖衬衫"), names(shown.get().findViewById(R.id.list), new ArrayList<>()));
        // Turning the device rebuilds the screen with one list of the same results.
        ShopRecyclerListActivity results = shown.recreate().get();
        server.settle();
        assertEquals(1, ((ViewGroup) results.findViewById(R.id.shop_product_listview)).getChildCount());
        assertEquals(Arrays.asList("商务长袖衬衫"), names(results.findViewById(R.id.list), new ArrayList<>()));
    }

    @Test
    public void scrollingToTheEndLoadsTheShopsNextPage() {
        // As the shop page's "more products" opens it: the shop alone, no parameter or category.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopRecyclerListActivity.class).putExtra("shopId", 1);
        // A bare intent with only shopId, built by hand because no generated builder is used here.
        ShopRecyclerListActivity list = Robolectric.buildActivity(ShopRecyclerListActivity.class, intent).setup().get();
        // shownAfterLoad returns the names shown once the first load is in; that is ten.
        assertEquals(10, RecyclerListActivityTest.shownAfterLoad(server, list, null).size());
        View root = list.getWindow().getDecorView();
        // Measures and lays out the whole window at 480 by 800 pixels; without a size the
        // RecyclerView cannot scroll or reach its end.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        RecyclerView recycler = list.findViewById(R.id.list);
        // The user scrolls to the end until the next page comes; the scroll runs on animation frames.
        server.settleUntil(() -> {
            // Each round scrolls to the current last item again, since the count grows when a page
            // arrives, then advances the main looper 100 ms so the scroll's frames run.
            recycler.smoothScrollToPosition(recycler.getAdapter().getItemCount() - 1);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Stops once more than ten names show, that is, once a second page has been added.
            return RecyclerListActivityTest.shown(list).size() > 10;
        });
        // The second page follows the first: the shop's online products by popularity, each once.
        List<JsonObject> products = server.backend().rows("products", p -> Backend.r(p, "shopId") == 1 && "ON".equals(Backend.s(p, "status")));
        // Sorted by pv, largest first; the lambda's parameter is typed so that reversed applies to
        // a JsonObject comparator.
        products.sort(Comparator.comparingDouble((JsonObject p) -> p.get("pv").getAsDouble()).reversed());
        List<String> expected = new ArrayList<>();
        products.forEach(p -> expected.add(Backend.s(p, "name")));
        // Comparing whole lists means both pages together must show every such product once, in
        // this order; a repeat, a gap or an extra fails.
        assertEquals(expected, RecyclerListActivityTest.shown(list));
    }

    /**
     * Depth-first walk: it adds this view's text when its id is product_name, then visits each
     * child of a ViewGroup in order, so names come out in layout order. For a plain view, the
     * instanceof test ends the loop at once.
     */
    private static List<String> names(View view, List<String> names) {
        if (view.getId() == R.id.product_name) {
            names.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            names(((ViewGroup) view).getChildAt(i), names);
        }
        return names;
    }
}
