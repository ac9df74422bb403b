/*
 * Tests the settings screen in four separate tests. The first saves the image quality, the news
 * switch and the do-not-disturb hours, clears a cached file, and reopens the screen to read the
 * saved state. The second checks that the hotline starts the dialer from settings and from the
 * about screen. The third checks that the update offer follows the backend's latest version. The
 * fourth checks that logging out clears the session, the cookie, auto-login and the main screen's
 * cart badge. The press helper idles the main looper after each dialog button, because the dialog
 * passes the press on through it.
 */
package com.eltatix.szapp.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.AppManager;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.constants.URLConstants;
import com.eltatix.szapp.time.WheelView;
import com.eltatix.szapp.ui.MainActivity_;
import com.eltatix.szapp.util.SharedPrefsUtil;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** The settings screen: the settings and the cache, the hotline, the update, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    /**
     * Shared helpers for reading on to started screens and for reading the toast after a click.
     */
    private final Steps steps = new Steps(server);

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void settingsAreSavedAndTheImageCacheIsCleared() throws IOException {
        Activity settings = Robolectric.setupActivity(SettingActivity_.class);
        // No one is logged in for this test, so the logout row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.logoutLayout).getVisibility());
        // The xhdpi choice is saved as imageQuality 1, which is checked after the reopen.
        settings.findViewById(R.id.xhdpi_button).performClick();
        // Turning news off is what leaves the hours field disabled after the reopen.
        settings.findViewById(R.id.receivingNewsChk).performClick();
        // The do-not-disturb hours: 22:00 to 7:00 on the two wheels.
        settings.findViewById(R.id.periodOfTimeLayout).performClick();
        // The hours dialog is the latest alert dialog, opened by the click on the period row.
        AlertDialog hours = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) hours.findViewById(R.id.wheel_start_hour)).setCurrentItem(22);
        ((WheelView) hours.findViewById(R.id.wheel_end_hour)).setCurrentItem(7);
        press(hours, DialogInterface.BUTTON_POSITIVE);

        // A file placed in the app's cache directory must be gone after the clear is confirmed.
        File cached = new File(settings.getCacheDir(), "image-1");
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.data_clear).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("清空缓存成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        // Opened again, the screen shows what was saved.
        Activity again = Robolectric.setupActivity(SettingActivity_.class);
        assertTrue(((RadioButton) again.findViewById(R.id.xhdpi_button)).isChecked());
        assertEquals(1, SharedPrefsUtil.getIntValue(again, "imageQuality", 0));
        assertFalse(((CheckBox) again.findViewById(R.id.receivingNewsChk)).isChecked());
        // The hours text is disabled because receiving news was turned off.
        assertFalse(again.findViewById(R.id.periodOfTimeTV).isEnabled());
        // The two wheel positions, 22 and 7, are saved and shown as 22:00-7:00.
        assertEquals("22:00-7:00", ((TextView) again.findViewById(R.id.periodOfTimeTV)).getText().toString());
    }

    @Test
    public void hotlineOpensTheDialerFromSettingsAndAbout() {
        Activity settings = Robolectric.setupActivity(SettingActivity_.class);
        settings.findViewById(R.id.hotline).performClick();
        // The hotline click starts the dialer with the hotline number; assertDial checks the
        // intent.
        assertDial(shadowOf(settings).getNextStartedActivity());
        settings.findViewById(R.id.about_us).performClick();
        Activity about = steps.next(settings, AboutActivity_.class);
        about.findViewById(R.id.phone_view).performClick();
        assertDial(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void updateIsOfferedWhileTheServerNamesANewerVersion() {
        Activity settings = Robolectric.setupActivity(SettingActivity_.class);
        settings.findViewById(R.id.version_info).performClick();
        // The version check waits on the backend, so the test settles until any dialog is showing.
        server.settleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本", shadowOf(offer).getTitle().toString());
        // Declined: the download from the host the code names is never started here.
        press(offer, DialogInterface.BUTTON_NEGATIVE);
        // Declining the offer closes the dialog.
        assertFalse(offer.isShowing());

        // Once the backend's latest version is set to 2.4.0, the same click gives the up-to-date
        // toast instead of an offer.
        server.backend().value("app").addProperty("latestVersion", "2.4.0");
        assertEquals("已经是最新版本", steps.toast(settings, R.id.version_info));
    }

    @Test
    public void logOutEndsTheSessionAndHidesTheCartCount() {
        // logIn returns the application, whose member model is checked after logout.
        BaseApplication app = server.logIn();
        // The main screen is looked up through AppManager so its cart badge can be watched.
        MainActivity_ main = (MainActivity_) AppManager.getInstance().getActivity(MainActivity_.class);
        View badge = main.findViewById(R.id.tab_cart_number);
        // While logged in, the cart badge is visible.
        assertEquals(View.VISIBLE, badge.getVisibility());

        Activity settings = Robolectric.setupActivity(SettingActivity_.class);
        settings.findViewById(R.id.logout).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // After logout is confirmed, the login screen is started.
        steps.next(settings, LoginActivity_.class);
        // The badge hides only after the logout is processed, so the test settles until it is
        // GONE.
        server.settleUntil(() -> badge.getVisibility() == View.GONE);
        assertTrue(settings.isFinishing());
        assertNull(app.getMemberModel());
        // Later calls carry no session and no member cookie, and the next start logs in no one.
        assertEquals("", URLConstants.JSESSIONID);
        assertEquals("", URLConstants.COOKIE);
        // Passing true as the default means the check fails unless autoLogin was explicitly saved
        // as false.
        assertFalse(SharedPrefsUtil.getBooleanValue(app, "autoLogin", true));
    }

    /** Presses a dialog's button; the dialog hands the press on through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        // After the click, the looper is idled so the dialog's listener has run before the caller
        // checks anything.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertDial(Intent intent) {
        // The dialer intent must use ACTION_DIAL with a tel: URI built from the my_hotline string.
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:" + RuntimeEnvironment.getApplication().getString(R.string.my_hotline),
                intent.getData().toString());
    }
}
