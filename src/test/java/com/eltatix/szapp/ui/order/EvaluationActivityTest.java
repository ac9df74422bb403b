/*
 * Drives the order-review screens end to end against one local backend that the whole class
 * shares. Each test opens the review screen from the first evaluable order's button and fills its
 * product rows by asking the ListView's adapter for views directly. Photo-picker results are fed
 * back through the shadow activity before the test submits and reads what the backend stored in
 * its evaluations table. The helpers openReview, pick, submit and evaluation carry that sequence.
 * server.settle and settleUntil let the app's server calls and callbacks run before anything is
 * checked.
 */
package com.eltatix.szapp.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.LocalHost;
import com.eltatix.szapp.R;
import com.eltatix.szapp.enums.OrderStatus;
import com.eltatix.szapp.ui.product.EvaluationDetailActivity_;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class EvaluationActivityTest {

    /**
     * Static ClassRule: one LocalBackend serves every test in this class.
     */
    @ClassRule public static final LocalBackend server = new LocalBackend();

    /**
     * Before each test the app is pointed at the local server and a user is logged in, because
     * every test here opens the order lists.
     */
    @Before
    public void fresh() {
        server.pointApp();
        server.logIn();
    }

    /** Review a received order with stars, text and a photo from the gallery, then add a follow-up; it joins the product's reviews. */
    @Test
    public void reviewThenFollowUp() throws Exception {
        // Robolectric only records a started activity, so the intent that the row's button started
        // is taken from the shadow and built into a real screen.
        Activity toReview = OrderActivityTest.open(server, OrderStatus.EVALUABLE);
        OrderActivityTest.row(toReview, 0).findViewById(R.id.btn_order_list_pink).performClick();
        Activity review = Robolectric.buildActivity(EvaluationActivity_.class, shadowOf(toReview).getNextStartedActivity()).setup().get();
        ListView products = (ListView) review.findViewById(R.id.productList);
        // A null convertView makes the adapter inflate a new row. The test holds that view and
        // edits its widgets directly instead of scrolling.
        View dress = products.getAdapter().getView(0, null, products);
        // Lets pending server calls and main-thread work finish before the row's widgets are
        // filled in.
        server.settle();
        ((RatingBar) dress.findViewById(R.id.describeRat)).setRating(4);
        ((EditText) dress.findViewById(R.id.comment1)).setText("花色好看，很合身");
        GridView photos = (GridView) dress.findViewById(R.id.gv_evaluate_image);
        // With no photos yet, the grid holds only the add slot, so position 0 is that slot.
        // Tapping it starts the gallery for a result.
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        Intent gallery = shadowOf(review).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo().getAbsolutePath());
        // The chosen paths go back as a string list under the imageUrls extra, as the gallery
        // returns them.
        shadowOf(review).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imageUrls", picked));
        ((RatingBar) review.findViewById(R.id.merchantServeRat)).setRating(5);
        // The merchant service rating sits on the screen itself, not on a product row.
        submit(review);
        // Order product 6 is the dress line. Its stored review must carry the 4 stars and an image
        // URL whose file the backend holds with non-empty bytes, and order 6 must have moved to
        // CONFIRMED.
        JsonObject mine = evaluation(6);
        assertEquals(4, mine.get("score").getAsInt());
        assertTrue(server.backend().file(mine.getAsJsonArray("imageUrls").get(0).getAsString()).length > 0);
        assertEquals("CONFIRMED", server.backend().row("orders", 6).get("status").getAsString());

        Activity all = OrderActivityTest.open(server, null);
        // Row 5 of the full list holds the dress. The add-on review button sits in that row's own
        // product sub-list.
        View dressRow = OrderActivityTest.row(all, 5);
        ListView bought = (ListView) dressRow.findViewById(R.id.order_product_list_view);
        bought.getAdapter().getView(0, null, bought).findViewById(R.id.order_product_evaluation_add_on).performClick();
        Activity followUp = Robolectric.buildActivity(Evaluation2Activity_.class, shadowOf(all).getNextStartedActivity()).setup().get();
        // An empty follow-up is refused with a toast shown at once, so no settle comes before the
        // check.
        followUp.findViewById(R.id.submit).performClick();
        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) followUp.findViewById(R.id.comment2)).setText("洗过一次也不褪色");
        followUp.findViewById(R.id.submit).performClick();
        // The follow-up screen finishes once its submit has gone through, and by then it has
        // started the product's review list, which is built next.
        server.settleUntil(followUp::isFinishing);
        Activity reviews = Robolectric.buildActivity(EvaluationDetailActivity_.class, shadowOf(followUp).getNextStartedActivity()).setup().get();
        // The review list loads from the server after setup, so settle before counting its rows.
        server.settle();
        ListView list = (ListView) reviews.findViewById(R.id.lv_product_evaluation);
        // There is a single row because the follow-up appears inside the first review's row, in
        // tv_comment_two, not as a row of its own.
        assertEquals(1, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("花色好看，很合身", ((TextView) first.findViewById(R.id.tv_comment_one)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.tv_comment_two)).getText().toString().contains("洗过一次也不褪色"));
    }

    /** Two photos, one removed, three more, then a fifth: the viewer shows the four, and all five go with the review. */
    @Test
    public void everyPhotoLeftAfterARemovalIsSent() throws Exception {
        Activity review = openReview();
        ListView products = (ListView) review.findViewById(R.id.productList);
        GridView photos = (GridView) products.getAdapter().getView(0, null, products).findViewById(R.id.gv_evaluate_image);
        pick(review, photos, "a.png", "b.png");
        // Deletes the photo at position 0 (a.png), leaving only b.png.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.iv_del).performClick();
        pick(review, photos, "c.png", "d.png", "e.png");
        // Position 0 is now a photo rather than the add slot. Tapping it opens the viewer for a
        // result, and the viewer gets every current path in the urls extra: b, c, d and e, which
        // makes four.
        photos.performItemClick(null, 0, 0);
        assertEquals(4, shadowOf(review).getNextStartedActivityForResult().intent.getStringArrayExtra("urls").length);
        // A fifth photo, f.png, so the submitted review must list five image URLs.
        pick(review, photos, "f.png");
        submit(review);
        JsonObject mine = evaluation(6);
        assertEquals(5, mine.getAsJsonArray("imageUrls").size());
    }

    /**
     * The dress is rated, made not anonymous and given a comment, scrolled out of view and back into the T-shirt's row: each
     * row shows its own product's choices, the comment finished there goes with the dress alone, and the T-shirt is sent untouched.
     */
    @Test
    public void aRowScrolledBackKeepsWhatWasChosen() throws Exception {
        Activity review = openReview();
        ListView products = (ListView) review.findViewById(R.id.productList);
        View first = products.getAdapter().getView(0, null, products);
        View second = products.getAdapter().getView(1, null, products);
        ((RatingBar) first.findViewById(R.id.describeRat)).setRating(3);
        // The untouched T-shirt below shows that anonymous starts on. This click turns it off for
        // the dress.
        first.findViewById(R.id.anonymous).performClick();
        ((EditText) first.findViewById(R.id.comment1)).setText("花色好看");
        // Passing the dress's view as convertView for position 1 mimics the ListView reusing a row
        // scrolled out of view. The reused view must now show the shirt, whose comment is empty.
        products.getAdapter().getView(1, first, products);
        assertEquals("", ((EditText) first.findViewById(R.id.comment1)).getText().toString());
        // Rebinding position 0 into the shirt's old view must bring back the dress's 3 stars,
        // unchecked anonymous box and comment. These values come from what the adapter kept, not
        // from the view.
        products.getAdapter().getView(0, second, products);
        assertEquals(3, (int) ((RatingBar) second.findViewById(R.id.describeRat)).getRating());
        assertFalse(((CheckBox) second.findViewById(R.id.anonymous)).isChecked());
        assertEquals("花色好看", ((EditText) second.findViewById(R.id.comment1)).getText().toString());
        ((EditText) second.findViewById(R.id.comment1)).setText("花色好看，很合身");
        ((RatingBar) review.findViewById(R.id.merchantServeRat)).setRating(5);
        submit(review);
        JsonObject dress = evaluation(6);
        assertEquals(3, dress.get("score").getAsInt());
        assertFalse(dress.get("anonymous").getAsBoolean());
        assertEquals("花色好看，很合身", dress.get("comment1").getAsString());
        // The shirt keeps its defaults: score 5, anonymous on, and a null comment1 because nothing
        // was typed in its row.
        JsonObject shirt = evaluation(7);
        assertEquals(5, shirt.get("score").getAsInt());
        assertTrue(shirt.get("anonymous").getAsBoolean());
        assertTrue(shirt.get("comment1").isJsonNull());
    }

    /** Two photos, the row scrolled out of view and back: its grid still shows them, and one removed there leaves the other to be sent. */
    @Test
    public void photosStayInTheirRowScrolledBack() throws Exception {
        Activity review = openReview();
        ListView products = (ListView) review.findViewById(R.id.productList);
        View row = products.getAdapter().getView(0, null, products);
        GridView photos = (GridView) row.findViewById(R.id.gv_evaluate_image);
        pick(review, photos, "a.png", "b.png");
        // Binding the same row view to position 1 and then back to 0 is a scroll out and back in.
        products.getAdapter().getView(1, row, products);
        products.getAdapter().getView(0, row, products);
        // Runs whatever the rebinding queued on the main thread before the grid's count is read.
        ShadowLooper.idleMainLooper();
        // Three items: the two photos plus the add slot.
        assertEquals(3, photos.getAdapter().getCount());
        // Removes one of the two photos in the rebound grid, so one image URL is expected at
        // submit.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.iv_del).performClick();
        ShadowLooper.idleMainLooper();
        submit(review);
        JsonObject mine = evaluation(6);
        assertEquals(1, mine.getAsJsonArray("imageUrls").size());
    }

    /** The image server cannot be reached at submit: a message says the photo failed, and the review still goes. */
    @Test
    public void photoThatCannotBeUploadedIsReported() throws Exception {
        // The image server address is read from preferences under imageUrl. Pointing it at a
        // closed port makes the photo upload fail.
        SharedPrefsUtil.putStringValue(RuntimeEnvironment.getApplication(), "imageUrl", LocalHost.closedPort());
        Activity review = openReview();
        ListView products = (ListView) review.findViewById(R.id.productList);
        pick(review, (GridView) products.getAdapter().getView(0, null, products).findViewById(R.id.gv_evaluate_image), "a.png");
        submit(review);
        // showedToast searches every toast shown, because submit returns only once the latest
        // toast is the success text.
        assertTrue(ShadowToast.showedToast("图片上传失败，请重新上传。"));
    }

    /** The review screen of the first order to review, as its button opens it. */
    private static Activity openReview() {
        Activity toReview = OrderActivityTest.open(server, OrderStatus.EVALUABLE);
        OrderActivityTest.row(toReview, 0).findViewById(R.id.btn_order_list_pink).performClick();
        Activity review = Robolectric.buildActivity(EvaluationActivity_.class, shadowOf(toReview).getNextStartedActivity()).setup().get();
        // Settles so the product rows have loaded before callers read the adapter.
        server.settle();
        return review;
    }

    /** Sends the review and waits for the screen's word that it was taken. */
    private static void submit(Activity review) {
        review.findViewById(R.id.submit).performClick();
        // Waits until the latest toast is the success text, so stored rows are read only after the
        // app reports the review as taken.
        server.settleUntil(() -> "评价成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The evaluation the server stored for this product of the order. */
    private static JsonObject evaluation(long orderProductId) {
        // Filters the stored evaluations on orderProductId and returns the first match.
        return server.backend().rows("evaluations", e -> Backend.r(e, "orderProductId") == orderProductId).get(0);
    }

    /** Taps the grid's add slot, once the grid is drawn, and hands these photos back, as the photo picker does. */
    private static void pick(Activity review, GridView photos, String... names) throws Exception {
        // Idles first so the grid is up to date before count - 1 picks the add slot, which is
        // always last. For example, with two photos the count is 3 and position 2 is tapped.
        ShadowLooper.idleMainLooper();
        photos.performItemClick(null, photos.getAdapter().getCount() - 1, 0);
        Intent gallery = shadowOf(review).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        for (String name : names) {
            picked.add(photo(name).getAbsolutePath());
        }
        shadowOf(review).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imageUrls", picked));
        ShadowLooper.idleMainLooper();
    }

    /** A photo on the device, as the gallery hands its path over. */
    private static File photo() throws Exception {
        return photo("dress.png");
    }

    private static File photo(String name) throws Exception {
        // Writes a 40x40 single-colour PNG into the app cache under the given name, overwriting
        // any earlier file of that name, so each pick hands over a real, non-empty image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc3366);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
