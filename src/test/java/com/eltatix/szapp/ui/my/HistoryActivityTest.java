/*
 * Tests the browsing history screen. The first test opens a product's details as a guest, so the
 * view is kept on the phone. It then logs in and opens HistoryActivity, checks the merged list,
 * deletes a row through a long-press and a confirm dialog, and recreates the screen while the
 * question is open. The second test empties the phone's Browsed store and expects the empty tip.
 */
package com.eltatix.szapp.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.Browsed;
import com.eltatix.szapp.model.ViewBrowsedProduct;
import com.eltatix.szapp.ui.viscidityproduct.ProductDetails_;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Browsed products (My → 浏览记录, HistoryActivity). */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    /** A guest's view on this phone joins the member's views on the server after login; deleting one removes it. */
    @Test
    public void mergesAGuestsViewsListsTheMembersAndDeletes() {
        // The product details for product 4 are opened before any login, so this view is recorded
        // as a guest's.
        Robolectric.buildActivity(ProductDetails_.class,
                ProductDetails_.intent(RuntimeEnvironment.getApplication()).productId(4L).get()).setup();
        // Settling before logIn lets the details screen's own requests finish while still a guest.
        server.settle();
        server.logIn();

        ActivityController<HistoryActivity_> opened = Robolectric.buildActivity(HistoryActivity_.class).setup();
        HistoryActivity history = opened.get();
        // Settling lets the history screen's load complete before its adapter is read.
        server.settle();
        ListView list = history.findViewById(R.id.history_list_lv);
        ListAdapter rows = list.getAdapter();
        assertEquals(3, rows.getCount());
        assertEquals("碎花连衣裙", ((ViewBrowsedProduct) rows.getItem(0)).getName());
        assertEquals("联创轻薄笔记本 14", ((ViewBrowsedProduct) rows.getItem(1)).getName());
        assertEquals(View.GONE, history.findViewById(R.id.ll_no_data).getVisibility());
        // Once rows are shown, both the empty tip and the loading view are hidden.
        assertEquals(View.GONE, history.findViewById(R.id.ll_loading).getVisibility());

        // The listener is called with a null view and position 1, the second row, so it must work
        // from the position alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positive_btn).performClick();
        server.settle();
        assertEquals(2, list.getAdapter().getCount());
        // No browse logs for product 7 remain on the backend after the row at position 1 is
        // deleted.
        assertTrue(server.backend().rows("browsedLogs", l -> l.get("productId").getAsLong() == 7).isEmpty());

        // Rotated while asking: the screen comes back without the question, whose buttons could no longer act.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowLooper.idleMainLooper();
        // The activity is recreated while the delete question is showing, to check that the
        // question doesn't survive the new screen.
        opened.recreate();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A guest who has viewed nothing: the loading view goes and the "no history" tip shows. */
    @Test
    public void aGuestWithNoViewsSeesTheEmptyTip() {
        for (Browsed b : Browsed.findAll()) {   // the phone's store outlives a test
            Browsed.deleteBrowsed(b.productId);
        }
        // With the local store empty and no login, the screen has nothing to merge or fetch.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity_.class).setup().get();
        server.settle();
        assertEquals(View.GONE, history.findViewById(R.id.ll_loading).getVisibility());
        assertEquals(View.VISIBLE, history.findViewById(R.id.ll_no_data).getVisibility());
    }
}
