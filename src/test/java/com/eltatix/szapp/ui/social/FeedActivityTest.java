/*
 * Walks one post's detail screen as a logged-in member, opened from the feed so that it gets the
 * intent the feed builds. The single test checks the header, the comment count and a comment with
 * its reply. It then adds a comment, replies to a comment, likes the post and deletes it, checking
 * the screen or the server's rows after each step. The steps build on each other: the count 评论(2)
 * follows the new comment, and the delete comes last because it ends the screen.
 */
package com.eltatix.szapp.ui.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.FeedAdapter;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

/** One post, opened from the feed: comments, a reply, a like, and deleting my own post. */
@RunWith(RobolectricTestRunner.class)
public class FeedActivityTest {

    /**
     * A class rule: one server instance serves this class.
     */
    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        // Each test starts aimed at the server and logged in, which commenting, liking and
        // deleting need.
        server.pointApp();
        server.logIn();
    }

    @Test
    public void commentReplyLikeThenDeleteMyPost() {
        FeedsActivity feeds = Robolectric.buildActivity(FeedsActivity_.class).setup().get();
        server.settle();
        RecyclerView feedList = (RecyclerView) feeds.findViewById(R.id.listlayout);
        // The comment button on the third feed row opens post 3 for a result.
        Rows.at(feedList, 2).findViewById(R.id.comment_btn).performClick();
        Intent open = shadowOf(feeds).getNextStartedActivityForResult().intent;
        FeedActivity feed = Robolectric.buildActivity(FeedActivity_.class, open).setup().get();
        server.settle();

        assertEquals("我的店铺上新了", ((TextView) feed.headerView.findViewById(R.id.content)).getText().toString());
        // The delete button shows, as this is the member's own post.
        assertEquals(View.VISIBLE, feed.findViewById(R.id.letter_header_right_del).getVisibility());
        assertEquals("评论(1)", feed.commentCount.getText().toString());
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.listlayout);
        FeedAdapter comments = Rows.of(list);
        assertEquals("店铺不错", comments.getItem(0).getContent());
        assertEquals("谢谢支持", comments.getItem(0).getReplies().get(0).getContent());

        // An empty box is refused with the 请输入文字 toast.
        feed.findViewById(R.id.submit).performClick();
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
        feed.commentContent.setText("欢迎光临");
        feed.findViewById(R.id.submit).performClick();
        server.settle();
        assertEquals("评论(2)", feed.commentCount.getText().toString());
        List<JsonObject> mine = server.backend().rows("feedComments", c -> "欢迎光临".equals(Backend.s(c, "content")));
        // The new comment is stored against post 3.
        assertEquals(3, Backend.r(mine.get(0), "feedId"));

        // A tap on 李四's comment answers him.
        Rows.at(list, 0).findViewById(R.id.root_view).performClick();
        assertEquals("回复 李四", feed.commentContent.getHint().toString());
        feed.commentContent.setText("明天上新");
        feed.findViewById(R.id.submit).performClick();
        server.settle();
        JsonObject reply = server.backend().rows("feedComments", c -> "明天上新".equals(Backend.s(c, "content"))).get(0);
        // The reply is stored with the tapped comment as parent, id 1, and its author as target,
        // member 2.
        assertEquals(1, Backend.r(reply, "parentId"));
        assertEquals(2, Backend.r(reply, "targetMemberId"));

        feed.headerView.findViewById(R.id.approve_layout).performClick();
        server.settle();
        // After the like, the header's praise count reads 2.
        assertEquals("2", feed.praiseCount.getText().toString());

        feed.findViewById(R.id.letter_header_right_del).performClick();
        // The confirm dialog uses the app's own layout, so its btn_true button is clicked through
        // the dialog's window.
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.btn_true).performClick();
        server.settle();
        // Deleting finishes the screen with RESULT_OK for the feed that opened it for a result,
        // and the server no longer has post 3.
        assertTrue(feed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(feed).getResultCode());
        assertNull(server.backend().row("feeds", 3));
    }
}
