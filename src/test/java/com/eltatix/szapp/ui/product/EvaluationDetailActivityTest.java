/*
 * Opens the review screen for product 1 with its title, waits for the server, and checks the
 * per-score counts, the average score and a first page of ten reviews. It then brings the last
 * loaded row into view so the list fetches the next page, and taps the five-star filter, which
 * reloads the list with only those reviews.
 */
package com.eltatix.szapp.ui.product;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ProductEvaluationModel;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A product's reviews and rating summary, as the web-style detail's review link opens them. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationDetailActivityTest {

    /**
     * A single server serves the whole class.
     */
    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void showsTheSummaryPagesOfReviewsAndTheScoreFilter() {
        EvaluationDetailActivity reviews = Robolectric.buildActivity(EvaluationDetailActivity_.class,
                EvaluationDetailActivity_.intent(RuntimeEnvironment.getApplication()).productId(1L)
                        .productTitle("纯棉圆领T恤").get()).setup().get();
        // Waits for the summary and first-page requests before the labels and the adapter are
        // read.
        server.settle();
        assertEquals("全部（12）", text(reviews, R.id.allEvaluation));
        assertEquals("非常好（6）", text(reviews, R.id.veryGoodEvaluation));
        assertEquals("其他（3）", text(reviews, R.id.otherEvaluation));
        assertEquals("4.0", text(reviews, R.id.evaluateScore));
        // A page holds 10 of the 12 reviews, which leaves 2 for the second page.
        assertEquals(10, reviews.evaluateAdapter.getCount());
        assertEquals("面料很舒服，穿着透气", reviews.evaluateAdapter.getItem(0).getComment1());

        // Scrolling to the end of the list loads the next page.
        reviews.lv_evaluation.setSelection(9);
        // setSelection only posts the scroll, so the main looper is idled to run it and fire the
        // end-of-list load. Settling then finishes that request, giving 10 + 2 = 12.
        ShadowLooper.idleMainLooper();
        server.settle();
        assertEquals(12, reviews.evaluateAdapter.getCount());

        reviews.findViewById(R.id.veryGoodEvaluation).performClick();
        server.settle();
        // The filter replaces the list, not adds to it, so it holds exactly the 6 reviews counted
        // under very good, each scored 5.
        assertEquals(6, reviews.evaluateAdapter.getCount());
        for (int i = 0; i < 6; i++) {
            ProductEvaluationModel review = reviews.evaluateAdapter.getItem(i);
            assertEquals(5, review.getScore());
        }
    }

    private static String text(EvaluationDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
