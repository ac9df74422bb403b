/*
 * Tests the followed-products and followed-shops tabs of AttentionActivity against one
 * LocalBackend shared by the class. Before each test, the app is pointed at the backend and logged
 * in, the activity is built, and the backend is settled so both tabs have their first rows. A test
 * finds its tab among the activity's fragments, reads typed rows from that tab's pull list, and
 * unfollows one row through a long-press and a confirm dialog. The static helpers unfollow and
 * rows are public and are also used by BrandAttFragmentTest.
 */
package com.eltatix.szapp.ui.my;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.AttentionModel;
import com.eltatix.szapp.model.ShopAttentionModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** Followed products and followed shops (My → 我的关注, AttentionActivity). */
@RunWith(RobolectricTestRunner.class)
public class AttentionActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    private AttentionActivity attention;

    @Before
    public void open() {
        server.pointApp();
        server.logIn();
        attention = Robolectric.buildActivity(AttentionActivity_.class).setup().get();
        // Settling after setup lets the backend answer the requests the tabs sent while being
        // created. Without this, the first row reads would see empty adapters.
        server.settle();
    }

    @Test
    public void listsFollowedProductsAndUnfollowsOne() {
        Fragment products = tab(ProductAttFragment.class);
        List<AttentionModel> rows = rows(products.getView(), AttentionModel.class);
        assertEquals(2, rows.size());
        assertEquals("米粒手机 10", rows.get(0).getName());

        // The first data row is unfollowed, which should leave one product in the list and one row
        // for member 1 in the backend's table.
        unfollow(server, products.getView(), 1);
        assertEquals(1, rows(products.getView(), AttentionModel.class).size());
        // Counting the backend's productAttentions rows shows the unfollow reached the server, not
        // only the adapter.
        assertEquals(1, server.backend().rows("productAttentions", f -> f.get("memberId").getAsLong() == 1).size());
    }

    @Test
    public void listsFollowedShopsAndUnfollowsOne() {
        Fragment shops = tab(ShopAttFragment.class);
        List<ShopAttentionModel> rows = rows(shops.getView(), ShopAttentionModel.class);
        assertEquals(1, rows.size());
        assertEquals("数码专营店", rows.get(0).shopName);
        assertEquals(2, rows.get(0).number);

        unfollow(server, shops.getView(), 1);
        // The shop tab had one row, so after the unfollow its list is empty.
        assertEquals(0, rows(shops.getView(), ShopAttentionModel.class).size());
    }

    /**
     * Returns the first fragment in the support fragment manager that is an instance of type. It
     * throws AssertionError when none matches, so a missing tab fails the test with its name
     * rather than with a null view later.
     */
    private Fragment tab(Class<? extends Fragment> type) {
        for (Fragment fragment : attention.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Long-presses the row at this position of the pull list under root (its pull header is 0) and confirms. */
    public static void unfollow(LocalBackend server, View root, int position) {
        ListView list = ((PullToRefreshListView) root.findViewById(R.id.common_pull_refresh_view)).getRefreshableView();
        // The long-click listener is called directly with the child view at that position and an
        // id of 0, as a real long-press would deliver it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, 0);
        // The confirm dialog is posted on the main looper, so the looper is idled before
        // getLatestDialog can return it.
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        // Settling waits for the backend's reply to the unfollow, after which the list holds the
        // remaining rows.
        server.settle();
    }

    /** The rows of this type in the pull list under root. */
    public static <T> List<T> rows(View root, Class<T> type) {
        ListAdapter adapter = ((PullToRefreshListView) root.findViewById(R.id.common_pull_refresh_view))
                .getRefreshableView().getAdapter();
        List<T> rows = new ArrayList<>();
        // A null adapter yields an empty list instead of a crash.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Adapter items of other types, and null items such as the one for the pull header,
            // fail isInstance and are skipped.
            if (type.isInstance(adapter.getItem(i))) {
                rows.add(type.cast(adapter.getItem(i)));
            }
        }
        return rows;
    }
}
