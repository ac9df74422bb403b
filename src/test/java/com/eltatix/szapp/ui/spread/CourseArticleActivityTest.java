/*
 * Exercises the knowledge-article screens against the local backend. It covers the article list
 * and the detail screen it starts, the detail screen's favourite button and its pull to the next
 * article, and the favourites list with removal by long press. Both lists are reached through the
 * pull-to-refresh view's inner ListView, whose adapter also counts header and footer rows, so the
 * first article sits at position 1. Tests share the class-wide backend; each one re-points the
 * app, and only the tests that need a member log in.
 */
package com.eltatix.szapp.ui.spread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.CourseArticleModel;
import com.eltatix.szapp.ui.my.LoginActivity_;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The knowledge articles: the list, one article with its next one and favourite, the favourites. */
@RunWith(RobolectricTestRunner.class)
public class CourseArticleActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void listOpensTheNewestArticle() {
        Activity list = Robolectric.setupActivity(CourseArticleActivity_.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.course_article_list)).getRefreshableView();
        // The list is only read once its adapter holds more than two entries, which allows for the
        // header and footer rows.
        server.settleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
        // One page of 10, newest first, under the pull list's header row.
        CourseArticleModel first = (CourseArticleModel) rows.getAdapter().getItem(1);
        assertEquals("第12课 一年的推客心得", first.getTitle());
        // The article count is the adapter count minus the header and footer rows: exactly 10
        // articles.
        assertEquals(10, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

        // Position 1 skips the header row; the view and id arguments are not needed for this
        // check.
        rows.performItemClick(null, 1, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(CourseArticleDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals(12L, detail.getLongExtra("id", 0));
        assertEquals(server.backend().url() + "/mobile/course/12", detail.getStringExtra("url"));
    }

    @Test
    public void articleShowsTheNextOneAndIsKeptAsFavourite() {
        // The detail intent is built with the generated intent builder from a throwaway activity
        // and then reused for both the guest screen and the member screen.
        Intent intent = CourseArticleDetailActivity_.intent(Robolectric.setupActivity(Activity.class))
                .id(12).url(server.backend().url() + "/mobile/course/12").flag(1).get();
        // A guest who taps "collect" is sent to log in.
        CourseArticleDetailActivity guest = Robolectric.buildActivity(CourseArticleDetailActivity_.class, intent).setup().get();
        guest.findViewById(R.id.btn_collect_article).performClick();
        assertEquals(LoginActivity_.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        // After logging in, a fresh screen is built from the same intent, so the only thing that
        // changes is the login.
        server.logIn();
        CourseArticleDetailActivity article = Robolectric.buildActivity(CourseArticleDetailActivity_.class, intent).setup().get();
        WebView web = (WebView) article.findViewById(R.id.wv_course_article);
        assertEquals(server.backend().url() + "/mobile/course/12", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView loads nothing, so onPageFinished is called on the screen's client
        // by hand; the checks below wait for the next-article text and the collect label that the
        // screen shows after it.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        TextView next = (TextView) article.findViewById(R.id.tv_next_article);
        TextView collect = (TextView) article.findViewById(R.id.btn_collect_article);
        server.settleUntil(() -> "收藏".contentEquals(collect.getText()) && next.getText().length() > 0);
        assertEquals("下一篇：第11课 代言店铺的好处", next.getText().toString());

        collect.performClick();
        server.settleUntil(() -> "已收藏".contentEquals(collect.getText()));
        // The favourite is checked in the backend's rows, not only in the label's text.
        assertNotNull(favourite(1, 12));

        // Pulling past the end of the article opens the next one in place.
        android.view.View scroll = article.findViewById(R.id.sv_article);
        long now = SystemClock.uptimeMillis();
        // A move followed by an up event at the same moment and position is dispatched to the
        // scroll view; the test expects this to count as a pull past the end and load article 11
        // in the same WebView.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 0, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        server.settle();
        assertEquals(server.backend().url() + "/mobile/course/11", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void favouritesListAndRemoveOne() {
        server.logIn();
        Activity favourites = Robolectric.setupActivity(FavoritesArticleActivity_.class);
        ListView rows = ((PullToRefreshListView) favourites.findViewById(R.id.course_article_list)).getRefreshableView();
        server.settleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
        assertEquals("第3课 分享的时机", ((CourseArticleModel) rows.getAdapter().getItem(1)).getTitle());

        // The long-click listener is called directly, at position 1 for the first article, and
        // opens the dialog that holds the delete button.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.delete_collected).performClick();
        server.settle();
        assertNull(favourite(1, 3));
        // The adapter must end with no article rows left, only the header and footer.
        assertEquals(0, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    /**
     * Returns the first favourites row for that member and article, or null, so assertNotNull and
     * assertNull check whether the row exists.
     */
    private static Object favourite(int memberId, int articleId) {
        return server.backend().rows("courseFavorites", f -> f.get("memberId").getAsInt() == memberId
                && f.get("articleId").getAsInt() == articleId).stream().findFirst().orElse(null);
    }
}
