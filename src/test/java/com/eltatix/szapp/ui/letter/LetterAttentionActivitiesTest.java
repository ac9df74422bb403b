/*
 * Robolectric test for the letter-style lists of followed products and shops, both opened straight
 * from their activity classes. It reuses AttentionActivityTest's rows and unfollow helpers on each
 * window's decor view, so row reading and unfollowing work the same as on the other attention
 * screens. After each unfollow, the confirm dialog must be closed and the list must have shrunk.
 */
package com.eltatix.szapp.ui.letter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.model.AttentionModel;
import com.eltatix.szapp.model.ShopAttentionModel;
import com.eltatix.szapp.ui.my.AttentionActivityTest;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The letter-style lists of followed products and shops, which no route reaches, opened by their intents. */
@RunWith(RobolectricTestRunner.class)
public class LetterAttentionActivitiesTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void listFollowedProductsAndShopsAndUnfollow() {
        server.logIn();
        Activity products = Robolectric.buildActivity(LetterProductAttentionActivity_.class).setup().get();
        // The list loads from the server, so the backend is settled before the first row's name is
        // read.
        server.settle();
        assertEquals("米粒手机 10", AttentionActivityTest.rows(products.getWindow().getDecorView(), AttentionModel.class).get(0).getName());
        // The confirm dialog is checked right after, so unfollow is expected to have completed the
        // dialog step itself.
        AttentionActivityTest.unfollow(server, products.getWindow().getDecorView(), 1);
        assertFalse("the confirm dialog is still open", ShadowDialog.getLatestDialog().isShowing());
        // One product row remains after the unfollow; the shops list below ends with none.
        assertEquals(1, AttentionActivityTest.rows(products.getWindow().getDecorView(), AttentionModel.class).size());

        Activity shops = Robolectric.buildActivity(LetterShopAttentionActivity_.class).setup().get();
        server.settle();
        assertEquals("数码专营店", AttentionActivityTest.rows(shops.getWindow().getDecorView(), ShopAttentionModel.class).get(0).shopName);
        AttentionActivityTest.unfollow(server, shops.getWindow().getDecorView(), 1);
        assertFalse("the confirm dialog is still open", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, AttentionActivityTest.rows(shops.getWindow().getDecorView(), ShopAttentionModel.class).size());
    }
}
