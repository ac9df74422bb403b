/*
 * Opens the category screen and reads the names shown by the left list and right grid through
 * their adapters. It then taps a left entry to switch the grid, taps a grid cell, and follows the
 * started intent into the product list. The names shown there come from the shared helper in
 * RecyclerListActivityTest.
 */
package com.eltatix.szapp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.product.RecyclerListActivity;
import com.eltatix.szapp.ui.product.RecyclerListActivityTest;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The category tab, level 2 on the left, level 3 on the right, then the tapped category's products. */
@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {

    @ClassRule public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void levelTwoThenLevelThreeThenTheProductList() {
        CatalogActivity catalog = Robolectric.setupActivity(CatalogActivity_.class);
        ListView left = (ListView) catalog.findViewById(R.id.catalog_left_listView);
        GridView right = (GridView) catalog.findViewById(R.id.catalog_right_gridView);
        // The assertions need both views filled, and the condition waited on is that the right
        // grid has an adapter. At that point the grid shows the children of the first left entry.
        server.settleUntil(() -> right.getAdapter() != null);
        assertEquals(Arrays.asList("男装", "女装", "手机", "电脑"), texts(left, R.id.catalog_left_item_btn));
        assertEquals(Arrays.asList("T恤", "衬衫"), texts(right, R.id.catalog_right_item_name));

        // Position 2 is the third entry, and the click goes to its button, not to the row. The
        // grid then holds a single child.
        left.getAdapter().getView(2, null, left).findViewById(R.id.catalog_left_item_btn).performClick();
        server.settleUntil(() -> texts(right, R.id.catalog_right_item_name).equals(Arrays.asList("智能手机")));

        // Cell 0 is that single child. Its intent carries catalogId 211 as a serializable Integer,
        // which is why valueOf is compared.
        right.performItemClick(null, 0, 0);
        Intent products = shadowOf(catalog).getNextStartedActivity();
        assertEquals(RecyclerListActivity.class.getName(), products.getComponent().getClassName());
        assertEquals(Integer.valueOf(211), products.getSerializableExtra("catalogId"));
        Activity list = Robolectric.buildActivity(RecyclerListActivity.class, products).setup().get();
        assertEquals(Arrays.asList("米粒手机 10", "米粒手机 10 青春版"), RecyclerListActivityTest.shownAfterLoad(server, list, null));
    }

    /**
     * Builds every row fresh with a null convertView and reads one TextView from it. It serves
     * both the ListView and the GridView, since each is an AdapterView of ListAdapter.
     */
    private static List<String> texts(android.widget.AdapterView<ListAdapter> view, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            texts.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
