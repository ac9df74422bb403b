package com.eltatix.szapp.ui.product;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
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

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** A category's product list, in the server's order for each sort, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerListActivityTest {

    @ClassRule public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void sortsShowTheServersOrderAndScrollingLoadsTheNextPage() {
        // As the category screens open it (UIHelper.showProductList(activity, name, id)).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecyclerListActivity.class)
                .putExtra("title", "T恤").putExtra("catalogId", Integer.valueOf(111));
        ActivityController<RecyclerListActivity> opened = Robolectric.buildActivity(RecyclerListActivity.class, intent).setup();
        assertEquals(top("pv", true, 10), shownAfterLoad(server, opened.get(), null));
        // Turning the device rebuilds the screen with one list, sorted as before.
        Activity list = opened.recreate().get();
        assertEquals(top("pv", true, 10), shownAfterLoad(server, list, null));
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.list_content)).getChildCount());

        list.findViewById(R.id.sort_button_sale).performClick();
        assertEquals(top("saleNum", true, 10), shownAfterLoad(server, list, top("saleNum", true, 10)));
        assertEquals("销量：" + server.backend().row("products", 1308).get("saleNum").getAsInt(),
                ((TextView) row(list, 0).findViewById(R.id.sorting_content)).getText().toString());

        // The first tap on price sorts from the cheapest.
        list.findViewById(R.id.sort_button_price).performClick();
        assertEquals(top("minPrice", false, 10), shownAfterLoad(server, list, top("minPrice", false, 10)));

        // Scrolling to the end of the full first page loads the second, which the server ends early.
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.list);
        layOut(list);
        recycler.smoothScrollToPosition(recycler.getAdapter().getItemCount() - 1);
        // The scroll runs on animation frames: the clock moves on while waiting for the second page.
        server.settleUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return shown(list).size() == 12;
        });
        assertEquals(top("minPrice", false, 12), shown(list));
    }

    /** The names of the category's online products, sorted by the field, as many as asked. */
    private static List<String> top(String field, boolean descending, int size) {
        List<JsonObject> products = server.backend().rows("products",
                p -> Backend.r(p, "categoryId") == 111 && "ON".equals(Backend.s(p, "status")));
        Comparator<JsonObject> by = Comparator.comparingDouble(p -> p.get(field).getAsDouble());
        products.sort(descending ? by.reversed() : by);
        List<String> names = new ArrayList<>();
        for (JsonObject product : products.subList(0, size)) {
            names.add(Backend.s(product, "name"));
        }
        return names;
    }

    /** Waits until the list shows rows (the expected ones, when given), and returns them. */
    public static List<String> shownAfterLoad(LocalBackend server, Activity list, List<String> expected) {
        server.settleUntil(() -> !shown(list).isEmpty() && (expected == null || expected.equals(shown(list))));
        return shown(list);
    }

    /** The product names the list's adapter shows, row by row. */
    public static List<String> shown(Activity list) {
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            TextView name = (TextView) row(list, i).findViewById(R.id.product_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static View row(Activity list, int position) {
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.list);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recycler, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }
}
