/*
 * Tests registration from the login screen. The first screen checks the phone, the second sends an
 * SMS code and takes the password, and the third counts down and logs in the new member. Screens
 * are reached with steps.next, and the SMS code is read from the backend with lastCode. The result
 * is checked in the application's member model, the cookie string, and the backend's members
 * table.
 */
package com.eltatix.szapp.ui.my;

import static com.eltatix.szapp.ui.my.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.constants.URLConstants;
import com.eltatix.szapp.ui.MainActivity_;
import com.eltatix.szapp.util.Md5Encrypter;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.Backend;

/** Register from the login screen: phone, SMS code and password, then logged in by itself. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    private final Steps steps = new Steps(server);

    @Before
    public void fresh() {
        server.pointApp();
    }

    @Test
    public void registersWithTheSmsCodeAndIsLoggedIn() {
        Activity login = Robolectric.setupActivity(LoginActivity_.class);
        login.findViewById(R.id.ll_register).performClick();
        Activity register = steps.next(login, RegisterActivity_.class);
        ((CheckBox) register.findViewById(R.id.acceptAgreement)).setChecked(true);

        type(register, R.id.mobPhone, "13800000002");
        // A phone that is already registered is refused with a toast.
        assertEquals("该手机号已被注册", steps.toast(register, R.id.registerSubmitBtn));
        // After the refusal, no next screen was started.
        assertNull(shadowOf(register).getNextStartedActivity());

        // This phone is not registered yet, so the first step lets it through.
        String phone = "13900001200";
        type(register, R.id.mobPhone, phone);
        register.findViewById(R.id.registerSubmitBtn).performClick();
        Activity step2 = steps.next(register, RegisterStep2Activity_.class);

        assertEquals("短信验证码已发送", steps.toast(step2, R.id.timerBtn));
        type(step2, R.id.password, "secret1");
        type(step2, R.id.confirm_password, "secret1");
        // With matching passwords but no code, submit is still refused.
        assertEquals("请输入验证码！", steps.toast(step2, R.id.registerSubmitBtn));
        // The code is the one the backend recorded for this phone.
        type(step2, R.id.codeET, server.backend().lastCode(phone));
        step2.findViewById(R.id.registerSubmitBtn).performClick();
        Activity step3 = steps.next(step2, RegisterStep3Activity_.class);

        // The success screen counts five seconds down, then logs the new member in.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // After five simulated seconds the login request goes out, and the screen finishes once
        // the backend answers.
        server.settleUntil(step3::isFinishing);
        // The success screen opens the main screen last.
        assertEquals(MainActivity_.class.getName(),
                shadowOf(step3).getNextStartedActivity().getComponent().getClassName());
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertEquals(phone, app.getMemberModel().getMobilePhone());
        assertTrue(URLConstants.COOKIE.contains("username=" + phone));
        // The backend stores the MD5 of the chosen password for the new member's row.
        assertEquals(Md5Encrypter.md5("secret1"),
                Backend.s(server.backend().row("members", app.getMemberId()), "password"));
    }
}
