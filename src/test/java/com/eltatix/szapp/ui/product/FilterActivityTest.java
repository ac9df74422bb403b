/*
 * Tests the filter screen the way the product list opens it, through Robolectric's record of
 * activities started for a result. Each child screen (the filter, a chooser, the region picker) is
 * built from the intent its parent started. It is then driven, and its result code and intent go
 * back to the parent with receiveResult. The first test narrows category 111's list by brand,
 * colour, material, region and price, and expects it to reload with exactly two products. The
 * second picks the all-categories entry and checks that a fourth norm row appears and can be
 * chosen. tapRow finds list rows by caption and choose finds chooser entries by value.
 */
package com.eltatix.szapp.ui.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.KeyValueModel;
import com.eltatix.szapp.model.Region;
import com.eltatix.szapp.param.OnlineProductQueryParameter;
import com.eltatix.szapp.ui.my.RegionActivity_;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

/** Brand, norm, property, region (from the app's own region table) and price narrow the server's list. */
@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    /**
     * One server serves both tests.
     */
    @ClassRule public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void eachFilterNarrowsTheList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecyclerListActivity.class)
                .putExtra("title", "T恤").putExtra("catalogId", Integer.valueOf(111));
        Activity list = Robolectric.buildActivity(RecyclerListActivity.class, intent).setup().get();
        // Before any filter, the list shows its first page of 10.
        assertEquals(10, RecyclerListActivityTest.shownAfterLoad(server, list, null).size());

        list.findViewById(R.id.product_list_btnSearch).performClick();
        // The search button starts the filter for a result, and that recorded intent builds the
        // filter screen.
        IntentForResult toFilter = shadowOf(list).getNextStartedActivityForResult();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity_.class, toFilter.intent).setup().get();
        TextView title = (TextView) filter.findViewById(R.id.header_title);
        // The title begins with the category name and a dash once the filter's data has arrived,
        // so the wait ends there.
        server.settleUntil(() -> title.getText().toString().startsWith("T恤-"));

        filter.findViewById(R.id.rl_product_filter_brand).performClick();
        choose(filter, "江南织造");
        assertEquals("江南织造", ((TextView) filter.findViewById(R.id.tv_product_filter_brand)).getText().toString());
        // Norm and property rows are items in two lists, so tapRow finds each by caption, and each
        // tap opens its own chooser for choose.
        tapRow(filter, R.id.mlv_product_filter_norms, "颜色");
        choose(filter, "黑色");
        tapRow(filter, R.id.mlv_product_filter_items, "材质");
        choose(filter, "棉");

        filter.findViewById(R.id.rl_product_filter_location).performClick();
        IntentForResult toRegion = shadowOf(filter).getNextStartedActivityForResult();
        // The region picker is built from the intent the location row started.
        Activity regions = Robolectric.buildActivity(RegionActivity_.class, toRegion.intent).setup().get();
        // A wrong city first, then back one level to the province's cities.
        for (String place : new String[] {"浙江省", "宁波市", null, "杭州市", "西湖区"}) {
            // A null in the sequence stands for a back press, which returns from the wrong city to
            // the province's city list.
            if (place == null) {
                regions.onBackPressed();
                continue;
            }
            ListView places = (ListView) regions.findViewById(R.id.region_listView);
            for (int i = 0; i < places.getAdapter().getCount(); i++) {
                // Places are matched by Region.value, and the loop stops at the first match.
                if (place.equals(((Region) places.getAdapter().getItem(i)).value)) {
                    places.performItemClick(null, i, i);
                    break;
                }
            }
        }
        // The picker's result goes back only after the district is chosen, so the label joins the
        // three levels with spaces.
        shadowOf(filter).receiveResult(toRegion.intent, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
        assertEquals("浙江省 杭州市 西湖区", ((TextView) filter.findViewById(R.id.tv_product_filter_location)).getText().toString());

        ((EditText) filter.findViewById(R.id.min_price)).setText("50");
        ((EditText) filter.findViewById(R.id.max_price)).setText("100");
        // The title's right button sets the filter's result, which the list then receives to
        // reload.
        filter.findViewById(R.id.btn_title_right).performClick();
        shadowOf(list).receiveResult(toFilter.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Waits until the list shows exactly these two names in this order, since a partly loaded
        // list could match an earlier wait.
        assertEquals(Arrays.asList("V领T恤", "纯棉圆领T恤"),
                RecyclerListActivityTest.shownAfterLoad(server, list, Arrays.asList("V领T恤", "纯棉圆领T恤")));
    }

    @Test
    public void allCategoriesOffersAFourthNormToChoose() {
        // The filter is opened directly for category 111 with a fresh query parameter, as if no
        // filter had been set.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterActivity_.class)
                .putExtra("catalogId", Integer.valueOf(111)).putExtra("queryParameter", new OnlineProductQueryParameter());
        FilterActivity filter = Robolectric.buildActivity(FilterActivity_.class, intent).setup().get();
        server.settle();
        filter.findViewById(R.id.rl_product_filter_catalog).performClick();
        IntentForResult toChoose = shadowOf(filter).getNextStartedActivityForResult();
        Activity chooser = Robolectric.buildActivity(FilterChooseActivity_.class, toChoose.intent).setup().get();
        ((ExpandableListView) chooser.findViewById(R.id.filter_choose_elv)).performItemClick(null, 0, 0); // 全部
        shadowOf(filter).receiveResult(toChoose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        ListView norms = (ListView) filter.findViewById(R.id.mlv_product_filter_norms);
        // Choosing all categories reloads the norms, and the wait ends when the fourth row has
        // arrived.
        server.settleUntil(() -> norms.getAdapter().getCount() == 4);

        tapRow(filter, R.id.mlv_product_filter_norms, "配置");
        choose(filter, "i7/16G");
        // Row 3 is the fourth norm, and its chosen label shows the value just picked.
        TextView chosen = (TextView) norms.getAdapter().getView(3, null, norms).findViewById(R.id.product_filter_choosed);
        assertEquals("i7/16G", chosen.getText().toString());
    }

    /** Shows the rows of a filter list, as the screen does, and taps the one with this caption. */
    private static void tapRow(FilterActivity filter, int listId, String caption) {
        ListView rows = (ListView) filter.findViewById(listId);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row's view is built to read its caption, and every row with that caption is
            // clicked, since the loop does not stop at a match.
            TextView menu = (TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.product_filter_menu);
            if (caption.equals(menu.getText().toString())) {
                rows.performItemClick(null, i, i);
            }
        }
    }

    /** In the chooser the filter screen opened, taps the entry with this value and hands the choice back. */
    private static void choose(FilterActivity filter, String value) {
        // Takes the chooser intent the filter started last. Each call uses up one intent, so it
        // must follow the tap that opened the chooser.
        IntentForResult toChoose = shadowOf(filter).getNextStartedActivityForResult();
        Activity chooser = Robolectric.buildActivity(FilterChooseActivity_.class, toChoose.intent).setup().get();
        ListView entries = (ListView) chooser.findViewById(R.id.lv_filter_choose);
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            // Entries are KeyValueModel items compared by getValue, and every match is clicked.
            if (value.equals(((KeyValueModel) entries.getAdapter().getItem(i)).getValue())) {
                entries.performItemClick(null, i, i);
            }
        }
        // Hands the chooser's result code and intent back to the filter, which updates the
        // matching row.
        shadowOf(filter).receiveResult(toChoose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }
}
