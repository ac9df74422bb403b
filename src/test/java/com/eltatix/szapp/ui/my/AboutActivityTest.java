/*
 * Tests the About screen. One test checks the version line, then opens the agreement page and
 * checks both the URL the WebView loads and what the backend serves there. The other test taps the
 * back header six times to show the hidden server switch. It then picks entry 1, confirms, and
 * checks the settings written, the restart of the splash screen and that the process was killed.
 */
package com.eltatix.szapp.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.SplashActivity_;
import com.eltatix.szapp.util.SharedPrefsUtil;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** About and the agreement page; the hidden server switch. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    /**
     * Steps shares the class's backend and moves from one screen to the next it starts.
     */
    private final Steps steps = new Steps(server);

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void aboutShowsTheVersionAndTheAgreementPageFromTheServer() throws IOException {
        AboutActivity about = Robolectric.setupActivity(AboutActivity_.class);
        assertEquals(about.getString(R.string.app_name) + about.getString(R.string.version_info),
                ((TextView) about.findViewById(R.id.version)).getText().toString());
        about.findViewById(R.id.agreement_view).performClick();
        AgreementActivity agreement = steps.next(about, AgreementActivity_.class);

        String url = shadowOf((WebView) agreement.findViewById(R.id.agreement_article)).getLastLoadedUrl();
        // The page comes from the backend's own address, so the fetch below reaches it.
        assertEquals(server.backend().url() + "/mobile/member/agreement", url);
        // What the web view gets at that address: the agreement the server keeps.
        try (InputStream page = new URL(url).openStream()) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<h1>示例商城会员服务协议</h1>"));
        }
    }

    @Test
    public void sixQuickTapsRevealTheServerSwitchWhichWritesItsSettingsAndRestarts() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity_.class);
        View entry = about.findViewById(R.id.rl_replace_server);
        assertEquals(View.GONE, entry.getVisibility());
        // Six taps on the back header reveal the entry. Its visibility is then awaited, not read
        // at once.
        for (int i = 0; i < 6; i++) {
            about.findViewById(R.id.header_back).performClick();
        }
        server.settleUntil(() -> entry.getVisibility() == View.VISIBLE);

        about.findViewById(R.id.ll_replace_server).performClick();
        // Entry 1 of the server list, then the confirm button, which writes the settings.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the confirm posted to the main looper, the writes and the restart among
        // it.
        ShadowLooper.idleMainLooper();

        // Only what it writes is checked: no run calls the hosts it names.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(SharedPrefsUtil.getBooleanValue(app, "isSharedPrefs", false));
        assertEquals("http://test.shop.example", SharedPrefsUtil.getStringValue(app, "baseUrl", ""));
        assertEquals("http://test.shop.example/fep/rpc/invoke", SharedPrefsUtil.getStringValue(app, "rpcUrl", ""));
        assertEquals("http://imgb.test.shop.example:8080/imgb", SharedPrefsUtil.getStringValue(app, "imageUrl", ""));
        assertEquals("测试环境", SharedPrefsUtil.getStringValue(app, "serverName", ""));
        // The restart intent is recorded on the application, not on the About screen.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity_.class.getName(), restart.getComponent().getClassName());
        // Robolectric's process shadow records the kill of the test's own pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
