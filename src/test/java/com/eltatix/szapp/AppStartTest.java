/*
 * Robolectric tests of the app's start, each against a fresh LocalBackend. launchAndWait starts
 * the manifest's launcher activity, runs its one-second delay and returns the intent it started.
 * Each test then builds that screen, and for the home tab waits for the backend's answers to fill
 * its lists. report prints the visible texts of each screen reached. Preferences set at the start
 * of a test decide which path the start takes: introduction seen, and a saved auto-login member.
 */
package com.eltatix.szapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.ui.IntroductionActivity_;
import com.eltatix.szapp.ui.MainActivity_;
import com.eltatix.szapp.ui.home.HomeActivity_;
import com.eltatix.szapp.util.Md5Encrypter;
import com.eltatix.szapp.util.SharedPrefsUtil;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * The start, as the manifest joins the app: the launcher screen waits its second and opens the
 * introduction on the first run, the main tabs on later runs, whose home tab the backend replacement
 * fills. Each screen reached is reported (`mvn -B test -Dtest=AppStartTest` is the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * One server serves the whole class; it starts before the first test and stops after the last.
     */
    @ClassRule public static final LocalBackend server = new LocalBackend();

    private Application app;

    @Before
    public void pointAtTheServer() {
        app = RuntimeEnvironment.getApplication();
        // Must run before any screen starts: it resets the server's data, closes screens left by
        // earlier tests, clears the session cookie and points the app's URLs at this server.
        server.pointApp();
    }

    @Test
    public void firstRunShowsTheIntroductionThenTheMainTabs() {
        assertTrue(app instanceof BaseApplication);
        Intent next = launchAndWait();
        // No preferences are set, so the start treats this as a first run.
        assertEquals(IntroductionActivity_.class.getName(), next.getComponent().getClassName());

        Activity intro = Robolectric.buildActivity(IntroductionActivity_.class, next).setup().get();
        report(intro);
        // The button that leaves the introduction is on its last page.
        ((ViewPager) intro.findViewById(R.id.pager_introduction)).setCurrentItem(1);
        // Lets the page change settle before the button on the last page is looked up.
        ShadowLooper.idleMainLooper();
        View toMain = intro.findViewById(R.id.btn_to_main);
        assertNotNull(toMain);
        toMain.performClick();
        assertTrue(intro.isFinishing());
        assertEquals(MainActivity_.class.getName(),
                shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterRunShowsTheMainTabs() {
        // Marks the introduction as already seen, so the launcher goes to the main tabs.
        SharedPrefsUtil.putStringValue(app, "introduction_activity", "false");
        Intent next = launchAndWait();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());

        TabActivity main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        report(main);
        // Robolectric's TabHost shadow keeps the tabs as specs and starts no tab activity: the
        // home tab's screen is started here from its spec, inside the main screen, as the tab would.
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        ShadowTabHost shadowTabs = shadowOf(tabs);
        for (String tag : new String[] {"TAB_HOME", "TAB_CATELOG", "TAB_CART", "TAB_MY"}) {
            assertNotNull(tag, shadowTabs.getSpecByTag(tag));
        }
        assertEquals("TAB_HOME", tabs.getCurrentTabTag());
        assertNotNull(main.findViewById(R.id.btn_letter));

        Intent homeTab = shadowOf(shadowTabs.getCurrentTabSpec()).getContentAsIntent();
        assertEquals(HomeActivity_.class.getName(), homeTab.getComponent().getClassName());
        ActivityController<HomeActivity_> home = Robolectric.buildActivity(HomeActivity_.class, homeTab);
        // Making main the parent runs the home screen as an embedded tab, the way the TabHost
        // would start it.
        shadowOf(home.get()).setParent(main);
        home.setup();
        HomeActivity_ shown = home.get();
        // Waits up to ten seconds until the carousel, the shortcuts, the floors and the product
        // grid all have adapters, which means each request has been answered.
        server.settleUntil(() -> shown.adViewPager.getAdapter() != null && shown.gvHomeQuick.getAdapter() != null
                && ((ListView) shown.findViewById(R.id.lv_home_floors)).getAdapter() != null
                && ((GridView) shown.findViewById(R.id.home_product_gridView)).getAdapter() != null);
        // Keeps running until the server and the app's background work have been quiet for a
        // while, so that callbacks arriving late have finished before counting.
        server.settle();
        report(shown);
        assertTrue(!home.get().isFinishing());
        // The home tab is filled from the server: carousel, shortcuts, floors, recommended products.
        assertEquals(server.backend().table("carousels").size(), home.get().adViewPager.getAdapter().getCount());
        assertEquals(server.backend().table("shortcuts").size(), home.get().gvHomeQuick.getAdapter().getCount());
        // Unlike the two counts above, which are read from the server's tables, the floor and
        // product counts are fixed numbers.
        assertEquals(2, ((ListView) home.get().findViewById(R.id.lv_home_floors)).getAdapter().getCount());
        assertEquals("猜你喜欢", ((TextView) home.get().findViewById(R.id.tv_recommended_title)).getText().toString());
        assertEquals(4, ((GridView) home.get().findViewById(R.id.home_product_gridView)).getAdapter().getCount());
    }

    @Test
    public void laterRunWithASavedMemberLogsInByItselfAndShowsTheCartCount() {
        SharedPrefsUtil.putStringValue(app, "introduction_activity", "false");
        // With auto-login on and saved credentials, the main screen logs in by itself during its
        // creation; the password is stored as its MD5 hash.
        SharedPrefsUtil.putBooleanValue(app, "autoLogin", true);
        SharedPrefsUtil.putStringValue(app, "username", "13800000001");
        SharedPrefsUtil.putStringValue(app, "password", Md5Encrypter.md5("123456"));
        // The intent from the launcher is not checked here; it goes straight into the main screen.
        TabActivity main = Robolectric.buildActivity(MainActivity_.class, launchAndWait()).setup().get();

        TextView badge = (TextView) main.findViewById(R.id.tab_cart_number);
        // The badge becomes visible only after the login and cart callbacks have run.
        server.settleUntil(() -> badge.getVisibility() == View.VISIBLE);
        report(main);
        assertEquals("张三", ((BaseApplication) app).getMemberModel().getNickname());
        // The seeded member's cart rows hold 2 + 1 pieces.
        assertEquals("3", badge.getText().toString());
    }

    /** Starts the launcher activity that the manifest names and lets its one-second timer run. */
    private Intent launchAndWait() {
        // The package manager's launch intent names the launcher activity declared in the
        // manifest.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        Activity splash;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher =
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            splash = Robolectric.buildActivity(launcher, launch).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        report(splash);
        // Moves the looper's clock on by one second, so the launcher's delayed step runs and
        // starts the next screen.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static void report(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + activity.getClass().getSimpleName() + "  texts: " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all its children, so their texts are
        // never reported.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out so the report lists only what is shown.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
