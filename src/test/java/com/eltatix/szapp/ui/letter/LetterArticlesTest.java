/*
 * Robolectric tests that drive the letter screens for favourite articles and channel subscriptions
 * against a LocalBackend class rule, which both tests share and which is re-pointed before each
 * one. Each test logs in, opens a screen, waits with Screens.until for the list to fill, and then
 * clicks through. It then checks the screen and the backend's stored rows. The first test follows
 * the started intent from the favourites list to the article screen and unfavours the article
 * through its popup menu. The second opens the channel screen for a given Friend and flips one
 * channel's switch.
 */
package com.eltatix.szapp.ui.letter;

import static com.eltatix.szapp.ui.letter.Screens.row;
import static com.eltatix.szapp.ui.letter.Screens.text;
import static com.eltatix.szapp.ui.letter.Screens.rows;
import static com.eltatix.szapp.ui.letter.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.Friend;
import com.eltatix.szapp.model.ListArticleModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Backend;

/** The articles: subscribe to a channel; my favourite articles, one article's page, unfavouring it. */
@RunWith(RobolectricTestRunner.class)
public class LetterArticlesTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void opensAFavouriteArticleAndUnfavoursIt() throws Exception {
        server.logIn();
        Activity favourites = Robolectric.setupActivity(LetterFavoriteArticlesActivity_.class);
        ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.lv_favorite)).getRefreshableView();
        // The favourites list is filled asynchronously, so the test polls until it holds two rows
        // before reading any item.
        until(server, () -> rows(list) == 2);
        // Newest favourite first.
        assertEquals("手机怎么选", ((ListArticleModel) list.getAdapter().getItem(1)).getTitle());

        // Position 1 is the item whose title was just checked. The click only records a started
        // activity under Robolectric, so the intent is read from the shadow and the article screen
        // is built from it by hand.
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(favourites).getNextStartedActivity();
        // Article id 3 in this URL is the same id whose articleFavorites rows must be gone at the
        // end of the test.
        String url = server.backend().url() + "/mobile/article/3";
        assertEquals(url, open.getStringExtra("url"));
        Activity article = Robolectric.buildActivity(LetterArticleActivity_.class, open).setup().get();
        WebView web = (WebView) article.findViewById(R.id.myWebView);
        // A Robolectric WebView renders nothing and only records the last URL it was asked to
        // load, so the page's content is fetched straight from the server below.
        until(server, () -> url.equals(shadowOf(web).getLastLoadedUrl()));
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>手机怎么选</h1>"));
        }

        article.findViewById(R.id.letter_header_right).performClick();
        // The header click shows a PopupWindow rather than a view in the activity, so the menu is
        // taken from the application shadow's latest popup window.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TextView favourite = (TextView) menu.getContentView().findViewById(R.id.popup_favorites);
        assertEquals("取消收藏", favourite.getText().toString());
        favourite.performClick();
        // The expected label starts with a space. contentEquals compares it against the
        // CharSequence directly, without a toString.
        until(server, () -> " 收藏".contentEquals(favourite.getText()));
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        // Beyond the label and toast, the unfavour must have reached the server: no
        // articleFavorites row for article 3 may remain.
        assertTrue(server.backend().rows("articleFavorites", f -> Backend.r(f, "articleId") == 3).isEmpty());
    }

    @Test
    public void subscribesToAChannel() {
        server.logIn();
        Friend official = new Friend();
        official.setId(3);
        official.setNickname("官方小助手");
        // The generated intent builder needs a context, so a bare Activity is set up only to
        // supply one; the Friend with id 3 travels as the intent's friend extra.
        Activity channels = Robolectric.buildActivity(LetterChannelActivity_.class,
                LetterChannelActivity_.intent(Robolectric.setupActivity(Activity.class)).friend(official).get()).setup().get();
        ListView list = (ListView) channels.findViewById(R.id.letter_contacts_listview);
        until(server, () -> rows(list) == 3);
        // Row 0 starts with the open drawable and row 1 with the closed one, so the click below
        // can be seen to change row 1 only.
        assertEquals(R.drawable.contacts_btn_open, switchOf(row(list, 0)));

        View fashion = row(list, 1);
        assertEquals("穿搭指南", text(fashion, R.id.letter_channel_item_caption));
        assertEquals(R.drawable.contacts_btn_close, switchOf(fashion));
        fashion.findViewById(R.id.letter_channel_item_switch).performClick();
        until(server, () -> switchOf(fashion) == R.drawable.contacts_btn_open);
        // Exactly one matching subscription row is expected for member 1 and channel 2, so a
        // second insert for the same pair would fail the test.
        assertEquals(1, server.backend().rows("subscriptions",
                s -> Backend.r(s, "memberId") == 1 && Backend.r(s, "channelId") == 2).size());
    }

    /**
     * The switch state is read as the resource id its drawable was created from, compared with
     * R.drawable constants; the cast fails if the view under that id is not an ImageButton.
     */
    private static int switchOf(View row) {
        return shadowOf(((ImageButton) row.findViewById(R.id.letter_channel_item_switch)).getDrawable()).getCreatedFromResId();
    }
}
