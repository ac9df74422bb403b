/*
 * Exercises publishing from the share menu against the local backend. The flows are a gallery
 * photo with text, a failed image upload followed by a retry, and posts linked to a shop, to a
 * shop's product or to a bought product. Each flow is walked screen by screen: a click records an
 * intent, open builds the next screen from it and lets the backend settle, and publish taps send
 * and waits for the screen to finish. Results are checked on the rows the backend stored, not only
 * on what the screen shows.
 */
package com.eltatix.szapp.ui.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.LocalHost;
import com.eltatix.szapp.PhoneProvider;
import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.FeedsDataAdapter;
import com.eltatix.szapp.ui.letter.LetterShareSelectPhotoActivity_;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import backend.Backend;

/** Publish a post from the share menu. */
@RunWith(RobolectricTestRunner.class)
public class PublishActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        // Only points the app; each test logs in for itself because the link test needs two
        // different members.
        server.pointApp();
    }

    @Test
    public void textAndAPhotoFromTheGalleryHeadTheFeed() throws IOException {
        server.logIn();
        ActivityController<FeedsActivity_> feeds = Robolectric.buildActivity(FeedsActivity_.class).setup();
        server.settle();
        // The feed list is paused while the publishing screens run and resumed at the end, so its
        // list is checked after the lifecycle step it gets when the user comes back.
        feeds.pause();
        Activity publish = publishAPhotoFromTheGallery();

        EditText content = (EditText) publish.findViewById(R.id.letter_share_publish_content);
        // new char[141] holds 141 '\0' characters and replace turns each one into the same
        // character, giving a text of 141 characters; the expected toast shows that this length is
        // over the limit.
        content.setText(new String(new char[141]).replace('\0', '长'));
        publish.findViewById(R.id.letter_add_contacts_btn).performClick();
        assertEquals("发表内容超出字数限制！", ShadowToast.getTextOfLatestToast());
        content.setText("海边的照片");
        publish.findViewById(R.id.letter_add_contacts_btn).performClick();
        // The publish screen finishing is the signal that the post went through, so the backend
        // rows are read only after it.
        server.settleUntil(publish::isFinishing);
        // The new post is found by its text rather than by position, so posts already in the table
        // do not matter.
        JsonObject post = server.backend().rows("feeds", f -> "海边的照片".equals(Backend.s(f, "content"))).get(0);
        String url = post.getAsJsonArray("imageUrls").get(0).getAsString();
        // The url is passed as the assertion message so that a failure shows the actual value; it
        // must point under the backend's image base at /files/.
        assertTrue(url, url.startsWith(server.backend().imageBase() + "/files/"));
        // A non-empty stored file shows that the photo bytes actually reached the server, not only
        // a url.
        assertTrue(server.backend().file(url).length > 0);

        feeds.resume();
        server.settle();
        FeedsDataAdapter posts = Rows.of((RecyclerView) feeds.get().findViewById(R.id.listlayout));
        assertEquals("海边的照片", posts.getItem(0).getContent());
    }

    /**
     * The image server cannot be reached when I publish my photo: the wait ends with a message, nothing is published.
     * I clear the text and publish again once the server is back: the post has no text.
     */
    @Test
    public void aPhotoThatCannotBeUploadedEndsTheWaitAndARetryWithTheTextClearedPublishesNoText() throws IOException {
        server.logIn();
        Activity publish = publishAPhotoFromTheGallery();
        // The count taken before publishing serves two checks later: the retry must add exactly
        // one row, and that row is expected at index posts, after the existing ones.
        int posts = server.backend().rows("feeds", f -> true).size();
        EditText content = (EditText) publish.findViewById(R.id.letter_share_publish_content);
        content.setText("海边的照片");

        // Only the app's host is moved to a closed port, so the upload cannot connect while the
        // backend keeps running; the unchanged post count below shows that nothing was stored.
        LocalHost.pointAt(LocalHost.closedPort());
        publish.findViewById(R.id.letter_add_contacts_btn).performClick();
        server.settleUntil(() -> "图片上传失败，请重新上传并发表。".equals(ShadowToast.getTextOfLatestToast()));
        // The wait dialog must be closed and the screen left open, so the user can try again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(publish.isFinishing());
        assertEquals(posts, server.backend().rows("feeds", f -> true).size());

        // The host is restored before the retry so that the second publish reaches the same
        // backend.
        LocalHost.pointAt(server.backend().url());
        // With the text cleared, the stored post is expected to have no content value at all
        // (null), not an empty string.
        content.setText("");
        publish.findViewById(R.id.letter_add_contacts_btn).performClick();
        server.settleUntil(publish::isFinishing);
        List<JsonObject> feeds = server.backend().rows("feeds", f -> true);
        assertEquals(posts + 1, feeds.size());
        assertNull(Backend.s(feeds.get(posts), "content"));
    }

    /** The share menu's photo entry: I tick a photo of the gallery and go on to the publishing screen. */
    private static Activity publishAPhotoFromTheGallery() throws IOException {
        // The media provider is served first so that the insert below and the gallery's query both
        // reach it.
        PhoneProvider.serve("media");
        // A 40 by 30 PNG is written to the cache dir and registered by its file path in the media
        // store, so the gallery has a real file to show and the upload has real bytes to send.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATA, photo.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

        Activity share = Robolectric.setupActivity(ShareActivity_.class);
        server.settle();
        share.findViewById(R.id.share_pic).performClick();
        Activity gallery = Robolectric.buildActivity(LetterShareSelectPhotoActivity_.class,
                shadowOf(share).getNextStartedActivity()).setup().get();
        server.settle();
        GridView photos = (GridView) gallery.findViewById(R.id.letter_select_photo_gv);
        // The checkbox ticked is the one in grid child 1.
        photos.getChildAt(1).findViewById(R.id.gridview_image_checkbox).performClick();
        gallery.findViewById(R.id.letter_header_right_btn).performClick();
        // The publish screen is built from the intent the gallery recorded, so it receives the
        // gallery's extras for the ticked photo.
        return Robolectric.buildActivity(PublishActivity_.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
    }

    @Test
    public void linkEntriesShowWhereTheServerAllowsAndLinkAShopItsProductOrABoughtProduct() {
        // First logged in as a second member for whom the share screen shows the "no shop" and "no
        // order" placeholders and hides the shop entry.
        server.logIn("13800000004", "654321");
        Activity share = Robolectric.setupActivity(ShareActivity_.class);
        server.settle();
        assertEquals(View.VISIBLE, share.findViewById(R.id.no_share_agent_shop).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.share_agent_shop).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.no_orderofmain).getVisibility());

        // Logged in again as the default member, for whom both the shop entry and the
        // bought-product entry show.
        server.logIn();
        share = Robolectric.setupActivity(ShareActivity_.class);
        server.settle();
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_agent_shop).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.share_product).getVisibility());

        share.findViewById(R.id.share_agent_shop).performClick();
        Activity shops = open(shadowOf(share).getNextStartedActivity());
        Rows.at((RecyclerView) shops.findViewById(R.id.listlayout), 0).performClick();
        // The first shop row is expected to link with type SHOP and target "1".
        publish(open(shadowOf(shops).getNextStartedActivity()), "SHOP", "1");

        share.findViewById(R.id.share_agent_product).performClick();
        ShareProductActivity picker = (ShareProductActivity) open(shadowOf(share).getNextStartedActivity());
        // The first shop on the picker's shop page opens that shop's products for result; a
        // product row there goes straight on to publishing.
        Rows.at(list(picker, AgentShopsFragment.class), 0).performClick();
        Activity products = open(shadowOf(picker).getNextStartedActivityForResult().intent);
        View product = Rows.at((RecyclerView) products.findViewById(R.id.listlayout), 0);
        product.performClick();
        // The expected target is looked up by the product's displayed name in the products table.
        publish(open(shadowOf(products).getNextStartedActivity()), "PRODUCT", productNamed(product, "products"));

        share.findViewById(R.id.share_product).performClick();
        picker = (ShareProductActivity) open(shadowOf(share).getNextStartedActivity());
        // The product bought is linked by its product id, not by its order line's.
        View bought = Rows.at(list(picker, OrderProductsOfMemberFragment.class), 0);
        bought.performClick();
        Activity publishing = open(shadowOf(picker).getNextStartedActivity());
        // Linked again through the publish screen's own picker, it keeps its product id.
        publishing.findViewById(R.id.ll_add_link).performClick();
        Intent relink = shadowOf(publishing).getNextStartedActivityForResult().intent;
        ShareProductActivity again = (ShareProductActivity) open(relink);
        Rows.at(list(again, OrderProductsOfMemberFragment.class), 0).performClick();
        // Robolectric does not deliver results between screens, so the picker's result code and
        // intent are handed to the publishing screen by hand, as onActivityResult would receive
        // them.
        shadowOf(publishing).receiveResult(relink, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        publish(publishing, "PRODUCT", productNamed(bought, "orders"));
    }

    /** The id of the product the row names: from the products, or as an order line of a paid order records it. */
    private static String productNamed(View row, String table) {
        // For "products" it returns the id of the first product with that name; for any other
        // table it scans every order's product lines and returns the productId of the first line
        // with that name, failing with the name when none matches.
        String name = ((TextView) row.findViewById(R.id.product_name)).getText().toString();
        if (table.equals("products")) {
            return Backend.s(server.backend().rows("products", p -> name.equals(Backend.s(p, "name"))).get(0), "id");
        }
        for (JsonObject order : server.backend().rows("orders", o -> true)) {
            for (JsonElement line : order.getAsJsonArray("products")) {
                if (name.equals(Backend.s(line.getAsJsonObject(), "name"))) {
                    return Backend.s(line.getAsJsonObject(), "productId");
                }
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Builds whatever screen the intent's component names by loading that class, so callers do not
     * need to know the type; an unknown class name becomes an AssertionError.
     */
    private static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            server.settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Finds the picker's page of the given type among its fragments and returns that page's list,
     * failing with the type's name when the page is absent.
     */
    private static RecyclerView list(ShareProductActivity picker, Class<?> page) {
        for (android.support.v4.app.Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return (RecyclerView) fragment.getView().findViewById(R.id.listlayout);
            }
        }
        throw new AssertionError("no " + page.getSimpleName());
    }

    /** Publishes the linked post as the publish screen opened shows it, and checks what the server keeps. */
    private static void publish(Activity publish, String linkType, String linkTarget) {
        // Sends the post, waits for the screen to finish, and treats the last feeds row as the new
        // post; this holds only if new posts are appended at the end of the rows.
        publish.findViewById(R.id.letter_add_contacts_btn).performClick();
        server.settleUntil(publish::isFinishing);
        List<JsonObject> feeds = server.backend().rows("feeds", f -> true);
        JsonObject post = feeds.get(feeds.size() - 1);
        assertEquals(linkType, Backend.s(post, "linkType"));
        assertEquals(linkTarget, Backend.s(post, "linkTarget"));
        // The stored post must belong to member 1.
        assertEquals(1, Backend.r(post, "memberId"));
    }
}
