/*
 * Tests the followed-brands list by adding BrandAttFragment, made by its builder, to a bare
 * FragmentActivity's content view. The test then lets the backend answer and reads and unfollows
 * rows with AttentionActivityTest's helpers.
 */
package com.eltatix.szapp.ui.my;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.model.BrandAttentionModel;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Followed brands. No screen holds BrandAttFragment in this code: it is shown by its builder, in a plain screen. */
@RunWith(RobolectricTestRunner.class)
public class BrandAttFragmentTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void listsFollowedBrandsAndUnfollowsOne() {
        // The member is logged in before the fragment is built, so the fragment loads that
        // member's followed brands.
        server.logIn();
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BrandAttFragment brands = BrandAttFragment_.builder().build();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, brands).commit();
        // executePendingTransactions runs the commit right away, so the fragment's view exists
        // before settle and before getView is read.
        screen.getSupportFragmentManager().executePendingTransactions();
        server.settle();
        List<BrandAttentionModel> rows = AttentionActivityTest.rows(brands.getView(), BrandAttentionModel.class);
        assertEquals(2, rows.size());
        assertEquals("联创", rows.get(0).getBrandName());
        assertEquals(2, rows.get(0).getNumber());

        // Unfollowing position 1 removes the first brand row, so the brand that was second becomes
        // the only row left.
        AttentionActivityTest.unfollow(server, brands.getView(), 1);
        rows = AttentionActivityTest.rows(brands.getView(), BrandAttentionModel.class);
        assertEquals(1, rows.size());
        assertEquals("江南织造", rows.get(0).getBrandName());
    }
}
