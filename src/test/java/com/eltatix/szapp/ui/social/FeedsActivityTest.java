/*
 * Checks the logged-in member's feed list: which posts show and in what order, liking and
 * unliking, where taps on a row's image or name lead, and loading older posts at the end. Content
 * and times are read from the adapter, while counts and icons are read from the row views. The
 * server's feeds rows confirm each like. The like on row 0 is taken back before the links and the
 * scroll are checked, so later counts start from none.
 */
package com.eltatix.szapp.ui.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.FeedsDataAdapter;
import com.eltatix.szapp.ui.shop.ShopNetworkActivity_;
import com.eltatix.szapp.ui.viscidityproduct.ProductDetails_;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


/** The friends' feed. */
@RunWith(RobolectricTestRunner.class)
public class FeedsActivityTest {

    /**
     * A class rule: the same server instance serves this class.
     */
    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        // Each test starts aimed at the server and logged in, as the feed is the member's own.
        server.pointApp();
        server.logIn();
    }

    @Test
    public void postsComeNewestFirstOlderOnesByCursorLikeAndLinksOpen() {
        FeedsActivity feeds = Robolectric.buildActivity(FeedsActivity_.class).setup().get();
        server.settle();
        RecyclerView list = (RecyclerView) feeds.findViewById(R.id.listlayout);
        FeedsDataAdapter posts = Rows.of(list);
        // Friends' and official posts, mine too; not the stranger's (seeded post 4).
        assertEquals(10, posts.getItemCount());
        assertEquals("新到的T恤，很舒服", posts.getItem(0).getContent());
        // Post 3, the member's own, sits in the third row.
        assertEquals(Long.valueOf(3), posts.getItem(2).getId());
        // Publish times strictly fall across the ten rows, so the newest post comes first and no
        // two rows share a time.
        for (int i = 1; i < 10; i++) {
            assertTrue(posts.getItem(i - 1).getPublishTime() > posts.getItem(i).getPublishTime());
        }

        Rows.at(list, 0).findViewById(R.id.approve_layout).performClick();
        server.settle();
        assertTrue(posts.getItem(0).isApproved());
        assertEquals("1", ((TextView) Rows.at(list, 0).findViewById(R.id.tv_praise_count)).getText().toString());
        // The server stores the liker's member id, 1, in the post's approvals array.
        assertEquals(1, server.backend().row("feeds", 1).getAsJsonArray("approvals").get(0).getAsInt());
        // My post, liked only by another member: counted, but not liked by me.
        assertEquals("1", ((TextView) Rows.at(list, 2).findViewById(R.id.tv_praise_count)).getText().toString());
        // The icon is identified by the resource id its drawable was made from.
        assertEquals("not liked by me", R.drawable.praise_btn, shadowOf(((ImageView) Rows.at(list, 2).findViewById(R.id.praise_btn)).getDrawable()).getCreatedFromResId());
        // A second tap takes the like back.
        Rows.at(list, 0).findViewById(R.id.approve_layout).performClick();
        server.settle();
        // With no likes left, the count text is empty rather than 0.
        assertEquals("", ((TextView) Rows.at(list, 0).findViewById(R.id.tv_praise_count)).getText().toString());
        assertEquals(0, server.backend().row("feeds", 1).getAsJsonArray("approvals").size());

        // An image tap opens the product for post 1 and the shop for post 3, so each post leads to
        // what it links.
        Rows.at(list, 0).findViewById(R.id.image).performClick();
        Intent product = shadowOf(feeds).getNextStartedActivity();
        assertEquals(ProductDetails_.class.getName(), product.getComponent().getClassName());
        assertEquals(1L, product.getLongExtra("productId", 0));
        Rows.at(list, 2).findViewById(R.id.image).performClick();
        Intent shop = shadowOf(feeds).getNextStartedActivity();
        assertEquals(ShopNetworkActivity_.class.getName(), shop.getComponent().getClassName());
        assertEquals(1, shop.getIntExtra("shopId", 0));
        Rows.at(list, 0).findViewById(R.id.member_name).performClick();
        Intent member = shadowOf(feeds).getNextStartedActivity();
        assertEquals(FriendInfoActivity_.class.getName(), member.getComponent().getClassName());
        // The member id travels as a string under memberIdOrMobilePhone.
        assertEquals("2", member.getStringExtra("memberIdOrMobilePhone"));

        // Scrolling to the end asks for the posts older than the last one shown.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // The scroll runs on animation frames: the clock moves on while waiting for the older posts.
        server.settleUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Waits for exactly twelve items: the first ten plus two older posts.
            return posts.getItemCount() == 12;
        });
        assertEquals("官方：欢迎使用快信", posts.getItem(11).getContent());
        // The oldest post is an official one, so official posts come through the older-posts load
        // too.
        assertTrue(posts.getItem(11).isOfficial());
    }

}
