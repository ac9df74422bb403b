/*
 * Drives the home screen against a LocalBackend that is created once for the whole class. The
 * first test checks that each tappable part of the server-built home page starts the screen it
 * should. The second checks that a forced version offer survives back and, when declined, finishes
 * both the home tab and its MainActivity parent. Taps are turned into short strings by tap and
 * describe, which read the next started intent from Robolectric's shadow of home, so the expected
 * targets compare as plain lists.
 */
package com.eltatix.szapp.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.param.OnlineProductQueryParameter;
import com.eltatix.szapp.ui.MainActivity_;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home page's blocks come from the server, and each link opens its target. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * A class rule, so one backend serves both tests; fresh() calls pointApp before each test,
     * ahead of building any activity.
     */
    @ClassRule public static final LocalBackend server = new LocalBackend();

    /**
     * A field rather than a local because tap reads the started intents from this activity's
     * shadow; each test assigns it before it taps anything.
     */
    private HomeActivity home;

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void eachLinkOfTheHomePageOpensItsTarget() {
        home = Robolectric.setupActivity(HomeActivity_.class);
        ListView floors = (ListView) home.findViewById(R.id.lv_home_floors);
        // Waits until the carousel, the shortcut grid and the floor list have adapters and the
        // three-image floor is shown, so every block the server sends is bound before any tap.
        server.settleUntil(() -> home.adViewPager.getAdapter() != null && home.gvHomeQuick.getAdapter() != null
                && floors.getAdapter() != null && home.findViewById(R.id.home_activity_floor_three).isShown());
        // One more settle drains whatever server work is still queued after the condition turns
        // true.
        server.settle();

        // The carousel: a promotion, a product, a brand's list. Every page is built, then tapped.
        ViewPager pager = home.adViewPager;
        // An offscreen limit equal to the page count keeps every page as a child of the pager, so
        // the loop below reaches all of them and not only the current page and its neighbours.
        pager.setOffscreenPageLimit(pager.getAdapter().getCount());
        // ViewPager populates its children while measuring, so fixed 480x200 specs build the pages
        // without a window layout pass.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            opened.add(tap(pager.getChildAt(i)));
        }
        // Child order need not match page order, so the descriptions are sorted in natural string
        // order (the null comparator) before they are compared.
        opened.sort(null);
        assertEquals(Arrays.asList("DetailActivity_ target=1301", "ProductDetails_ productId=5",
                "RecyclerListActivity name=米粒 catalogId=null"), opened);

        // The shortcuts: a category's list, a shop, a shop's category, the promotions.
        AdapterView<?> shortcuts = home.gvHomeQuick;
        opened.clear();
        for (int i = 0; i < shortcuts.getAdapter().getCount(); i++) {
            // Each shortcut is clicked with a freshly made view for its position, and the one
            // activity that click starts is read right after it.
            shortcuts.performItemClick(shortcuts.getAdapter().getView(i, null, shortcuts), i, i);
            opened.add(describe(shadowOf(home).getNextStartedActivity()));
        }
        assertEquals(Arrays.asList("RecyclerListActivity name=null catalogId=111", "ShopNetworkActivity_ shopId=2",
                "ShopRecyclerListActivity shopId=2 catalogId=4", "ListActivity_"), opened);

        // A floor of four images and an activity floor of three.
        View four = floors.getAdapter().getView(0, null, floors);
        // Row 0 of the floor adapter is the four-image floor; its view is built unattached, and
        // its image views are tapped one by one.
        assertEquals("ProductDetails_ productId=1", tap(four.findViewById(R.id.iv_image_1)));
        assertEquals("RecyclerListActivity name=null catalogId=121", tap(four.findViewById(R.id.iv_image_2)));
        assertEquals("ShopNetworkActivity_ shopId=1", tap(four.findViewById(R.id.iv_image_3)));
        assertEquals("DetailActivity_ target=1302", tap(four.findViewById(R.id.iv_image_4)));
        // The one-image and three-image floors are part of the activity's own layout, so they are
        // found on home directly.
        assertEquals("DetailActivity_ target=1301", tap(home.findViewById(R.id.floor_one_image)));
        assertEquals("ListActivity_", tap(home.findViewById(R.id.floor_three_image_1)));
        assertEquals("ShopRecyclerListActivity shopId=2 catalogId=5", tap(home.findViewById(R.id.floor_three_image_3)));

        // The recommended products, in the order the server's home scheme names them.
        AdapterView<?> recommended = (AdapterView<?>) home.findViewById(R.id.home_product_gridView);
        recommended.performItemClick(null, 0, 0);
        assertEquals("ProductDetails_ productId=5", describe(shadowOf(home).getNextStartedActivity()));
    }

    /** The home page offers the version the server names; a forced update stays up on back and, declined, closes the app. */
    @Test
    public void aForcedUpdateThatIsDeclinedClosesTheApp() {
        // Marks the backend's app record as forced before any activity is built, so the first
        // version check the home screen makes already sees it.
        server.backend().value("app").addProperty("forced", true);
        TabActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        // The tab is built through a controller so that its shadow's parent can be set to main
        // before setup; the later isFinishing check on main depends on that link.
        ActivityController<HomeActivity_> tab = Robolectric.buildActivity(HomeActivity_.class);
        shadowOf(tab.get()).setParent(main);
        home = tab.setup().get();
        server.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本", shadowOf(offer).getTitle().toString());
        assertTrue(shadowOf(offer).getMessage().toString().contains("必须升级后才能继续使用"));

        // A forced offer must ignore back, so the dialog is still showing afterwards.
        offer.onBackPressed();
        assertTrue(offer.isShowing());

        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so the work posted by the negative button runs before the
        // finishing state is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
        assertTrue(main.isFinishing());
    }

    /**
     * Clicks the view, then describes the one activity that click started from home.
     */
    private String tap(View view) {
        view.performClick();
        return describe(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Checks the extras in a fixed order (target, productId, shopId, then catalogId), so an intent
     * that carries several is named by the first match. For example, shopId 2 with catalogId 4
     * gives "ShopRecyclerListActivity shopId=2 catalogId=4", and an intent with none of them gives
     * just the screen name.
     */
    private static String describe(Intent intent) {
        String screen = intent.getComponent().getShortClassName();
        // Keeps only the text after the last dot, whether the short name came back as ".ui.x.Y" or
        // fully qualified; with no dot, lastIndexOf gives -1 and the whole string stays.
        screen = screen.substring(screen.lastIndexOf('.') + 1);
        if (intent.hasExtra("target")) {
            return screen + " target=" + intent.getStringExtra("target");
        }
        if (intent.hasExtra("productId")) {
            return screen + " productId=" + intent.getLongExtra("productId", 0);
        }
        if (intent.hasExtra("shopId")) {
            return screen + " shopId=" + intent.getIntExtra("shopId", 0)
                    + (intent.hasExtra("catalogId") ? " catalogId=" + intent.getSerializableExtra("catalogId") : "");
        }
        if (intent.hasExtra("catalogId")) {
            // The list's name comes from its query parameter; when there is no parameter extra,
            // the string reads name=null, as the carousel's expected entry shows.
            OnlineProductQueryParameter query = (OnlineProductQueryParameter) intent.getSerializableExtra("parameter");
            return screen + " name=" + (query == null ? null : query.name) + " catalogId=" + intent.getSerializableExtra("catalogId");
        }
        return screen;
    }
}
