/*
 * Exercises the friends' notion feed, reached from the agency success screen, with a logged-in
 * user and the LocalBackend. It covers commenting on a notion and deleting the comment, publishing
 * notions linked to a represented shop or to a bought product, paging the agent-shop list,
 * searching bought products across pages, and a publish whose photo upload fails. Screens are
 * chained by building each next activity from the intent the previous one started, and results
 * travel back through receiveResult with that same intent, innermost screen first. Changes are
 * checked in the backend's tables as well as on screen, and settle or settleUntil waits for server
 * work before each check.
 */
package com.eltatix.szapp.ui.letter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.LocalHost;
import com.eltatix.szapp.R;
import com.eltatix.szapp.Screens;
import com.eltatix.szapp.model.OrderProductModel;
import com.eltatix.szapp.ui.shop.ShopAgentSuccessActivity_;
import com.eltatix.szapp.util.SharedPrefsUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FriendShareActivityTest {

    @ClassRule public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
        // Every test starts logged in, since the feed, the publishing screen and the link picker
        // are all reached as a member.
        server.logIn();
    }

    /** "Go share" after an agency shows my friends' notions; in one of them I comment, then delete my comment. */
    @Test
    public void commentOnAFriendsNotionAndDeleteIt() {
        // The feed opens with two friends' notions, and the first belongs to the name asserted
        // below.
        FriendShareActivity shares = openShares(server);
        ListView list = shares.findViewById(R.id.letter_share_listView);
        assertEquals("李四", text(list.getAdapter().getView(0, null, list), R.id.letter_notion_name));
        assertEquals(2, list.getAdapter().getCount());

        // Tapping a row's content opens that notion's details screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.letter_share_content).performClick();
        ShareDetailsActivity details = next(server, shares, ShareDetailsActivity_.class);
        ListView comments = details.findViewById(R.id.letter_share_notion_comment_listView);
        // Waits for the two existing comments, so the later counts of 3 and 2 are measured against
        // this starting point.
        server.settleUntil(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 2);
        details.findViewById(R.id.letter_notion_comment_btn).performClick();
        details.findViewById(R.id.letter_share_comment_submit).performClick(); // an empty comment is not sent
        // The comment box still showing means the empty submit neither sent anything nor closed
        // the box.
        assertEquals(View.VISIBLE, details.findViewById(R.id.letter_share_comment).getVisibility());
        ((EditText) details.findViewById(R.id.letter_share_comment_content)).setText("我也买了一件");
        details.findViewById(R.id.letter_share_comment_submit).performClick();
        // The new comment must appear both in the list and as a third notionComments row for
        // notion 1.
        server.settleUntil(() -> comments.getAdapter().getCount() == 3);
        assertEquals(3, server.backend().rows("notionComments", c -> Backend.r(c, "notionId") == 1).size());

        ListAdapter adapter = comments.getAdapter();
        // Position 2 is the comment just added; tapping it opens an alert whose positive button
        // confirms the deletion.
        comments.performItemClick(adapter.getView(2, null, comments), 2, adapter.getItemId(2));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        server.settleUntil(() -> comments.getAdapter().getCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The backend is back to two comments, so the deletion reached the server and not only the
        // list.
        assertEquals(2, server.backend().rows("notionComments", c -> Backend.r(c, "notionId") == 1).size());
    }

    /** I publish a notion with a photo and a link to the shop I represent; it is kept and listed. */
    @Test
    public void publishANotionWithAPhotoAndAShopLinkThenABoughtProduct() throws Exception {
        FriendShareActivity shares = openShares(server);
        LetterSharePublishActivity publish = write(shares);
        // The notion gets one photo before its link is chosen.
        pickPhoto(publish);

        publish.findViewById(R.id.letter_share_link_layout).performClick();
        // The started intent is kept, so the picker's result can later be delivered under the same
        // request.
        Intent linkIntent = shadowOf(publish).getNextStartedActivityForResult().intent;
        ShareLinkActivity link = Robolectric.buildActivity(ShareLinkActivity_.class, linkIntent).setup().get();
        ListView agentItems = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                link.findViewById(R.id.common_pull_refresh_view)).getRefreshableView();
        // Waits for more than two rows in the picker's inner list, then picks position 1 from it.
        server.settleUntil(() -> agentItems.getAdapter().getCount() > 2);
        agentItems.performItemClick(null, 1, 0);
        Intent shopIntent = shadowOf(link).getNextStartedActivityForResult().intent;
        MyAgentActivity shop = Robolectric.buildActivity(MyAgentActivity_.class, shopIntent).setup().get();
        // The link button on the agent shop's screen sets the result that carries the shop back.
        shop.findViewById(R.id.shop_link_bt).performClick();
        // Results are delivered in the order the screens would close: first the shop's result to
        // the picker, then the picker's result to the publishing screen.
        shadowOf(link).receiveResult(shopIntent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        shadowOf(publish).receiveResult(linkIntent, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
        assertEquals("潮流服饰店", ((TextView) publish.findViewById(R.id.letter_share_publish_linkTarget)).getText().toString());

        EditText content = publish.findViewById(R.id.letter_share_publish_content);
        // new char[141] holds 141 NUL characters, and replace turns each one into 新, which gives a
        // 141-character text that the screen refuses with the over-limit toast.
        content.setText(new String(new char[141]).replace('\0', '新'));
        publish.findViewById(R.id.letter_header_rightbtn).performClick();
        assertEquals("发表内容超出字数限制！", ShadowToast.getTextOfLatestToast());
        content.setText("新款到店");
        publish.findViewById(R.id.letter_header_rightbtn).performClick();
        // The publishing screen finishes once the server accepts the notion; settleUntil waits for
        // that.
        server.settleUntil(publish::isFinishing);
        assertEquals("发表成功！", ShadowToast.getTextOfLatestToast());
        JsonArray notions = server.backend().table("notions");
        // The notion just published is the last row of the notions table.
        JsonObject notion = notions.get(notions.size() - 1).getAsJsonObject();
        assertEquals("新款到店", Backend.s(notion, "content"));
        assertEquals("SHOP", Backend.s(notion, "linkType"));
        assertEquals("1", Backend.s(notion, "linkTarget"));
        String image = notion.getAsJsonArray("imageUrls").get(0).getAsString();
        // The first image URL must name a non-empty file that the backend stored, which shows the
        // photo was uploaded.
        assertEquals(true, server.backend().file(image).length > 0);

        // A product I bought is linked by its product id, not by its order line's.
        publish = write(shares);
        publish.findViewById(R.id.letter_share_link_layout).performClick();
        linkIntent = shadowOf(publish).getNextStartedActivityForResult().intent;
        link = Robolectric.buildActivity(ShareLinkActivity_.class, linkIntent).setup().get();
        // btn_buy switches the picker to its bought-products tab; settle lets that tab make its
        // first load.
        link.findViewById(R.id.btn_buy).performClick();
        server.settle();
        ListView bought = boughtList(link);
        server.settleUntil(() -> bought.getAdapter().getCount() > 1);
        bought.performItemClick(null, 1, 0);
        // Picking row 1 sets the picker's result immediately, with the order line as an
        // OrderProductModel; its product id is what the notion must link.
        OrderProductModel line = (OrderProductModel) shadowOf(link).getResultIntent().getSerializableExtra("orderProductModel");
        shadowOf(publish).receiveResult(linkIntent, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
        ((EditText) publish.findViewById(R.id.letter_share_publish_content)).setText("买过的好物");
        publish.findViewById(R.id.letter_header_rightbtn).performClick();
        server.settleUntil(publish::isFinishing);
        notions = server.backend().table("notions");
        notion = notions.get(notions.size() - 1).getAsJsonObject();
        assertEquals("PRODUCT", Backend.s(notion, "linkType"));
        assertEquals(Long.toString(line.getProductId()), Backend.s(notion, "linkTarget"));
    }

    /** The server sends all my agent shops at once; pulling up under eleven of them lists each once still. */
    @Test
    public void pullingUpUnderMyAgentShopsRepeatsNone() {
        // Adds ten agencies of agent 1 for shop 2, each with its own agencyDate one apart; the
        // list is then expected to hold eleven rows.
        for (int i = 0; i < 10; i++) {
            JsonObject agency = new JsonObject();
            agency.addProperty("agentId", 1);
            agency.addProperty("shopId", 2);
            agency.addProperty("agencyDate", 1765000000000L + i);
            server.backend().insert("agencies", agency);
        }
        PullToRefreshListView shops = linkPicker().findViewById(R.id.common_pull_refresh_view);
        // Waits for all eleven rows and then pulls up; since they all came in one answer, the pull
        // must append none of them again.
        server.settleUntil(() -> rows(shops.getRefreshableView()) == 11);
        pullUp(shops);
        assertEquals(11, rows(shops.getRefreshableView()));
    }

    /** Among 24 more bought products, half of them T-shirts, a search after paging starts at its first match and pages on among the matches. */
    @Test
    public void searchingBoughtProductsAfterPagingPagesTheMatches() {
        // Order 3 is the template. Each copy is made by reparsing its JSON text, so editing one
        // copy leaves the template and the earlier copies untouched.
        JsonObject paid = server.backend().row("orders", 3);
        for (int i = 0; i < 24; i++) {
            JsonObject order = new JsonParser().parse(paid.toString()).getAsJsonObject();
            // createTime falls by one for each copy, so every copy has its own time and copy 0 is
            // the latest.
            order.addProperty("createTime", 1766000000000L - i);
            JsonObject product = order.getAsJsonArray("products").get(0).getAsJsonObject();
            product.addProperty("productId", 1000 + i);
            // Even i gives T恤 and odd i gives 衬衫, so there are twelve of each: T恤 0, 2, … 22 and
            // 衬衫 1, 3, … 23.
            product.addProperty("name", (i % 2 == 0 ? "T恤 " : "衬衫 ") + i);
            server.backend().insert("orders", order);
        }
        ShareLinkActivity link = linkPicker();
        link.findViewById(R.id.btn_buy).performClick();
        server.settle();
        MyBuyFragment buy = buyTab(link);
        PullToRefreshListView view = buy.getView().findViewById(R.id.common_pull_refresh_view);
        ListView bought = view.getRefreshableView();
        pullUp(view);
        // After one pull the list holds two pages, 20 rows.
        assertEquals(20, rows(bought));

        search(buy, "T恤");
        // A search starts again from its first page, so it holds 10 matches with T恤 0 on top,
        // whatever was paged before.
        assertEquals(10, rows(bought));
        assertEquals("T恤 0", name(bought, 0));
        pullUp(view);
        assertEquals(14, rows(bought));   // twelve new T-shirts and the two bought before
        for (int i = 0; i < 14; i++) {
            assertEquals(true, name(bought, i).contains("T恤"));
        }
        pullUp(view);                     // no further match: the matches stay shown
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(14, rows(bought));

        search(buy, "无此商品");
        // A search with no match shows the no_data view.
        assertEquals(View.VISIBLE, buy.getView().findViewById(R.id.no_data).getVisibility());
        search(buy, "衬衫");
        // A new search after the empty one makes the list visible again, starting at the first
        // shirt, 衬衫 1.
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("衬衫 1", name(bought, 0));
    }

    /** The write button on the notions: the publishing screen it opens. */
    private static LetterSharePublishActivity write(FriendShareActivity shares) {
        // The feed's write button starts the publishing screen, which next builds from that
        // intent.
        shares.findViewById(R.id.letter_header_right_write).performClick();
        return next(server, shares, LetterSharePublishActivity_.class);
    }

    /** Picks one photo of mine for the notion, as the photo picker hands it back. */
    private static void pickPhoto(LetterSharePublishActivity publish) throws Exception {
        publish.findViewById(R.id.letter_share_gv_picture).performClick();
        // The picker's own intent is answered with RESULT_OK and one path under "imageUrls", the
        // way the photo picker hands its choice back.
        Intent picker = shadowOf(publish).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo().getAbsolutePath());
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("imageUrls", picked));
    }

    /** The link picker, as the publishing screen opens it. */
    private static ShareLinkActivity linkPicker() {
        // Opens a new feed and a new publishing screen on each call, so every test gets its own
        // link picker.
        LetterSharePublishActivity publish = write(openShares(server));
        publish.findViewById(R.id.letter_share_link_layout).performClick();
        return Robolectric.buildActivity(ShareLinkActivity_.class, shadowOf(publish).getNextStartedActivityForResult().intent)
                .setup().get();
    }

    /** Types the text into the buy tab's box and submits it with the keyboard's search key. */
    private static void search(MyBuyFragment buy, String text) {
        EditText box = buy.getView().findViewById(R.id.search_edit1);
        box.setText(text);
        // Calling onEditorAction with IME_ACTION_SEARCH fires the box's editor action as the
        // keyboard's search key would; settle waits for the results.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        server.settle();
    }

    /** The user pulls the list's end: the next page is asked for. */
    private static void pullUp(PullToRefreshListView view) {
        // Screens.pullUp drives the gesture, and settle waits for the page it asks for.
        Screens.pullUp(view);
        server.settle();
    }

    private static int rows(ListView list) {
        // The adapter count includes any header and footer views the ListView wraps around its
        // data, so they are subtracted: 22 items with one header and one footer give 20 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String name(ListView list, int i) {
        // Offsets by the header count, so that i = 0 is the first product row.
        return text(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list), R.id.product_name);
    }

    /**
     * The image server cannot be reached when I publish a notion with my photo: the wait ends with a message, nothing
     * is published. I clear the text and publish again once the server is back: the notion has no text.
     */
    @Test
    public void notionWhosePhotoCannotBeUploadedIsNotPublishedAndARetryWithTheTextClearedHasNoText() throws Exception {
        // The current image server address is saved so it can be restored, and is then replaced
        // with a port nothing listens on, so the upload cannot connect.
        String images = SharedPrefsUtil.getStringValue(RuntimeEnvironment.getApplication(), "imageUrl", "");
        SharedPrefsUtil.putStringValue(RuntimeEnvironment.getApplication(), "imageUrl", LocalHost.closedPort());
        LetterSharePublishActivity publish = write(openShares(server));
        pickPhoto(publish);
        // The number of notions before publishing, used to prove that the failed attempt added
        // none.
        int notions = server.backend().table("notions").size();
        EditText content = publish.findViewById(R.id.letter_share_publish_content);
        content.setText("新鞋到了");

        publish.findViewById(R.id.letter_header_rightbtn).performClick();
        server.settleUntil(() -> "图片上传失败，请重新上传并发表。".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the waiting dialog is gone and the screen is still open for another
        // try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(publish.isFinishing());
        assertEquals(notions, server.backend().table("notions").size());

        // The server address is restored and the text cleared, while the picked photo stays on the
        // screen.
        SharedPrefsUtil.putStringValue(RuntimeEnvironment.getApplication(), "imageUrl", images);
        content.setText("");
        publish.findViewById(R.id.letter_header_rightbtn).performClick();
        server.settleUntil(publish::isFinishing);
        assertEquals(notions + 1, server.backend().table("notions").size());
        // The new notion sits at the old table size, and its content is JSON null because the text
        // was empty.
        assertTrue(server.backend().table("notions").get(notions).getAsJsonObject().get("content").isJsonNull());
    }

    /** "Go share" on the agency's success screen, as the code reaches the notions: my friends' notions. */
    static FriendShareActivity openShares(LocalBackend server) {
        // Builds the success screen and taps "go share", then builds the feed from the intent that
        // tap started.
        Activity success = Robolectric.buildActivity(ShopAgentSuccessActivity_.class).setup().get();
        success.findViewById(R.id.go_share).performClick();
        FriendShareActivity shares = Robolectric.buildActivity(FriendShareActivity_.class,
                shadowOf(success).getNextStartedActivity()).setup().get();
        ListView list = shares.findViewById(R.id.letter_share_listView);
        // Waits until the feed's list has no footer views left before handing the screen over.
        server.settleUntil(() -> list.getFooterViewsCount() == 0);
        return shares;
    }

    /** The screen the activity started next, built from the intent it handed over. */
    static <T extends Activity> T next(LocalBackend server, Activity from, Class<T> type) {
        // Each call takes the next started intent, so calls must follow the order in which the
        // screens were started.
        T activity = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        server.settle();
        return activity;
    }

    /** The list of the link screen's buy tab, which holds its own copy of the pull-to-refresh view's id. */
    private static ListView boughtList(Activity link) {
        // Reaches the buy tab's list through the fragment's own view, because the link screen
        // holds another view with the same pull-to-refresh id.
        return ((PullToRefreshListView) buyTab(link).getView().findViewById(R.id.common_pull_refresh_view)).getRefreshableView();
    }

    /** The link screen's buy tab. */
    private static MyBuyFragment buyTab(Activity link) {
        // Looks through the link screen's fragments for the buy tab and throws an AssertionError
        // when there is none, so a missing tab fails with a clear message.
        for (android.app.Fragment page : link.getFragmentManager().getFragments()) {
            if (page instanceof MyBuyFragment) {
                return (MyBuyFragment) page;
            }
        }
        throw new AssertionError("no buy tab");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A photo on the device, as the gallery would hand its path over. */
    private static File photo() throws Exception {
        // Writes a 40x40 single-colour PNG into the app's cache directory, replacing any earlier
        // shop.png, and returns it as the photo's path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shop.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc6600);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
