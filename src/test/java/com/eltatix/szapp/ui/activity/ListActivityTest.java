/*
 * Opens the home screen and follows two of its links into promotions. The shortcut leads to the
 * list of running promotions, and the activity-floor image leads straight to one promotion's
 * floors. floorsOf flattens each floor into its caption followed by its product names, so a whole
 * promotion compares as one list. A last test opens a promotion id the backend does not have and
 * expects a toast and the screen to close.
 */
package com.eltatix.szapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ActivityModel;
import com.eltatix.szapp.ui.home.HomeActivity;
import com.eltatix.szapp.ui.home.HomeActivity_;
import com.eltatix.szapp.ui.viscidityproduct.ProductDetails_;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The promotions running now, and one promotion's floors of products, reached from the home page's links. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    @ClassRule public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void theRunningPromotionsAndOnePromotionsFloors() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity_.class);
        // Both the shortcut grid and the floor image must be ready, because the test clicks each
        // of them.
        server.settleUntil(() -> home.gvHomeQuick.getAdapter() != null && home.findViewById(R.id.floor_one_image).isShown());

        // The ACTIVITY_LIST shortcut: the promotions running now, the newest first (the one ended last year is not among them).
        AdapterView<?> shortcuts = home.gvHomeQuick;
        // Shortcut position 3 opens the list of running promotions.
        shortcuts.performItemClick(null, 3, 3);
        ListActivity list = Robolectric.buildActivity(ListActivity_.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView promotions = (ListView) list.findViewById(R.id.activity_lv);
        server.settleUntil(() -> promotions.getAdapter() != null);
        // Two promotions are running. Id 1302 comes first as the newest, and the one that has
        // ended is not listed.
        assertEquals(2, promotions.getAdapter().getCount());
        assertEquals(1302, ((ActivityModel) promotions.getAdapter().getItem(0)).getId());
        // The row text is the fixed prefix followed by that same item's getStarAndEndTime.
        assertEquals("活动时间:" + ((ActivityModel) promotions.getAdapter().getItem(1)).getStarAndEndTime(),
                ((TextView) promotions.getAdapter().getView(1, null, promotions).findViewById(R.id.list_tv)).getText().toString());
        promotions.performItemClick(null, 0, 0);
        DetailActivity digital = open(shadowOf(list).getNextStartedActivity());
        assertEquals(Arrays.asList("—— 手机 ——", "米粒手机 10", "米粒手机 10 青春版"), floorsOf(digital));

        // The PROMOTION image of the home page's activity floor: that promotion, floor by floor.
        home.findViewById(R.id.floor_one_image).performClick();
        DetailActivity tees = open(shadowOf(home).getNextStartedActivity());
        assertEquals("夏日T恤节", ((TextView) tees.findViewById(R.id.header_title)).getText().toString());
        assertEquals(Arrays.asList("—— T恤特惠 ——", "纯棉圆领T恤", "条纹短袖T恤", "基础款T恤", "—— 裙装 ——", "碎花连衣裙"),
                floorsOf(tees));

        // A product of a floor opens that product.
        ListView floors = (ListView) tees.findViewById(R.id.lv_floor_content);
        // The second floor (index 1) holds a single product. Tapping its cell 0 starts the product
        // details with productId 4.
        GridView products = (GridView) floors.getAdapter().getView(1, null, floors).findViewById(R.id.gv_floor_content);
        products.performItemClick(null, 0, 0);
        Intent product = shadowOf(tees).getNextStartedActivity();
        assertEquals(ProductDetails_.class.getName(), product.getComponent().getClassName());
        assertEquals(4, product.getLongExtra("productId", 0));
    }

    @Test
    public void aPromotionTheServerLacksShowsItsMessageAndCloses() {
        // The promotion id 99 is missing from the backend, so the screen shows the server's
        // message and finishes.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity_.class,
                DetailActivity_.intent(RuntimeEnvironment.getApplication()).target("99").get()).setup().get();
        server.settleUntil(detail::isFinishing);
        assertEquals("活动不存在", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns once the floor list has an adapter, which floorsOf needs.
     */
    private static DetailActivity open(Intent intent) {
        DetailActivity detail = Robolectric.buildActivity(DetailActivity_.class, intent).setup().get();
        server.settleUntil(() -> ((ListView) detail.findViewById(R.id.lv_floor_content)).getAdapter() != null);
        return detail;
    }

    /** Each floor's caption, then the names of its products, as the screen shows them. */
    private static List<String> floorsOf(DetailActivity detail) {
        ListView floors = (ListView) detail.findViewById(R.id.lv_floor_content);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < floors.getAdapter().getCount(); i++) {
            // Rows are built with a null convertView, so each floor's inner grid and its adapter
            // are fresh for every read.
            View floor = floors.getAdapter().getView(i, null, floors);
            shown.add(((TextView) floor.findViewById(R.id.tv_item_caption)).getText().toString());
            GridView products = (GridView) floor.findViewById(R.id.gv_floor_content);
            for (int j = 0; j < products.getAdapter().getCount(); j++) {
                View cell = products.getAdapter().getView(j, null, products);
                shown.add(((TextView) cell.findViewById(R.id.activity_grid_item_name)).getText().toString());
            }
        }
        return shown;
    }
}
