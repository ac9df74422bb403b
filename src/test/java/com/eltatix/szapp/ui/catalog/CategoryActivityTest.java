/*
 * Walks the three category levels by opening the screens through their own intents.
 * CategoryActivity has a left list of top-level categories and a right list of their children.
 * CatalogThirdActivity shows the third level and starts the product list. Each step waits with
 * settleUntil on what the screen shows, because the lists fill from the backend after setup.
 * names() reads the CataLogModel items from each adapter for comparison.
 */
package com.eltatix.szapp.ui.catalog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.CataLogModel;
import com.eltatix.szapp.ui.product.RecyclerListActivity;
import com.eltatix.szapp.ui.product.RecyclerListActivityTest;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The old three-level category screens (no route reaches them; opened by their own intent). */
@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @ClassRule public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void threeLevelsThenTheProductList() {
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity_.class,
                CategoryActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();
        ListView left = (ListView) category.findViewById(R.id.catalog_left_listView);
        ListView right = (ListView) category.findViewById(R.id.catalog_right_listView);
        // The right list has no adapter until the first category's children arrive, so the test
        // waits for that before reading either list.
        server.settleUntil(() -> right.getAdapter() != null);
        assertEquals(Arrays.asList("服装", "数码"), names(left));
        assertEquals(Arrays.asList("男装", "女装"), names(right));

        // The button inside the second left row, 数码, reloads the right list with that category's
        // children.
        left.getAdapter().getView(1, null, left).findViewById(R.id.catalog_left_item_btn).performClick();
        server.settleUntil(() -> names(right).equals(Arrays.asList("手机", "电脑")));
        // Position 1 is 电脑. The click starts the third-level screen, whose header carries that
        // name.
        right.performItemClick(null, 1, 1);
        Intent third = shadowOf(category).getNextStartedActivity();
        CatalogThirdActivity thirdLevel = Robolectric.buildActivity(CatalogThirdActivity_.class, third).setup().get();
        ListView leaves = (ListView) thirdLevel.findViewById(R.id.listView);
        assertEquals("电脑", ((TextView) thirdLevel.findViewById(R.id.header_title)).getText().toString());
        server.settleUntil(() -> leaves.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("笔记本"), names(leaves));
        // The bound row's item text matches the model's name.
        assertEquals("笔记本", ((TextView) leaves.getAdapter().getView(0, null, leaves).findViewById(R.id.item)).getText().toString());

        leaves.performItemClick(null, 0, 0);
        Intent products = shadowOf(thirdLevel).getNextStartedActivity();
        assertEquals(RecyclerListActivity.class.getName(), products.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(RecyclerListActivity.class, products).setup().get();
        // The product screen started for 笔记本 lists the two laptops named, read through
        // RecyclerListActivityTest.shownAfterLoad.
        assertEquals(Arrays.asList("联创轻薄笔记本 14", "联创游戏本 16"), RecyclerListActivityTest.shownAfterLoad(server, list, null));
    }

    /**
     * Collects name from each adapter item; every item must be a CataLogModel and the adapter must
     * already be set.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((CataLogModel) list.getAdapter().getItem(i)).name);
        }
        return names;
    }
}
