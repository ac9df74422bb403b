/*
 * Tests the login screen against the local backend. Before each test, the main screen is opened
 * and then the login screen, and the helper type fills both fields and presses login. A successful
 * login is checked in the application's member model, the static session and cookie strings in
 * URLConstants, the saved password, and the cart badge on the main screen's tab.
 */
package com.eltatix.szapp.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.constants.URLConstants;
import com.eltatix.szapp.ui.MainActivity;
import com.eltatix.szapp.util.Md5Encrypter;
import com.eltatix.szapp.util.SharedPrefsUtil;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in through the login screen against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    private LoginActivity login;
    private MainActivity main;

    @Before
    public void open() {
        server.pointApp();
        // The main screen is kept so its cart badge can be read after the login.
        main = server.openMain();
        login = Robolectric.setupActivity(LoginActivity_.class);
    }

    @Test
    public void logsInAndStartsTheSession() {
        type("13800000001", "123456");
        // The login screen finishes only on success, so settling until then waits for the
        // backend's reply.
        server.settleUntil(login::isFinishing);

        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertEquals("张三", app.getMemberModel().getNickname());
        assertEquals("9DDJ", app.getMemberModel().getAgent().getAgentNo());
        // The session id and the member cookie are kept in static fields, which later requests
        // read.
        assertTrue(URLConstants.JSESSIONID.startsWith("JSESSIONID="));
        assertTrue(URLConstants.COOKIE.contains("username=13800000001"));
        // The password is kept only as the MD5 the server is sent.
        assertEquals(Md5Encrypter.md5("123456"), SharedPrefsUtil.getStringValue(app, "password", ""));
        // The cart count is asked for as the member just logged in: the server's cart holds 3.
        TextView badge = (TextView) main.findViewById(R.id.tab_cart_number);
        // The cart count comes from a separate request, so the test settles until the badge is
        // visible before reading its text.
        server.settleUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("3", badge.getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldIsRefused() {
        type("13800000001", "");
        // An empty password is refused at once with the password hint toast, with no settling, so
        // no request is needed.
        assertEquals(login.getString(R.string.register_password_hint), ShadowToast.getTextOfLatestToast());

        type("13800000001", "wrong");
        // The backend's error text is shown as the toast, so the test waits for that exact
        // message.
        server.settleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(login.isFinishing());
        // After a failed login, no member model is set.
        assertNull(((BaseApplication) RuntimeEnvironment.getApplication()).getMemberModel());
    }

    /**
     * Fills both fields and presses login, returning without waiting for the backend.
     */
    private void type(String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
    }
}
