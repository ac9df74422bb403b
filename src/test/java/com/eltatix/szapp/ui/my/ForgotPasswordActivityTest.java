/*
 * Tests password recovery, started from the login screen's link, for two accounts. The first
 * proves a bank account, then an SMS code. The second goes straight to the SMS code. Each screen
 * is reached with steps.next from the one before it. SMS codes are read from the backend's record
 * with lastCode, and ShadowLooper moves the clock forward for the screens' countdowns.
 */
package com.eltatix.szapp.ui.my;

import static com.eltatix.szapp.ui.my.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A forgotten password, proved by the bank account (an agent) or the SMS code alone, then reset. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    @ClassRule
    public static final LocalBackend server = new LocalBackend();

    private final Steps steps = new Steps(server);

    @Before
    public void fresh() {
        server.pointApp();
        // The main screen is opened before each test as well as the login screen that askFor
        // opens.
        server.openMain();
    }

    @Test
    public void agentProvesTheBankAccountResetsAndLogsInWithTheNewPassword() {
        Activity sms = askFor("zhangsan");
        // The agent with a bank account on record proves it first.
        Activity bank = steps.next(sms, ForgotPasswordBankActivity_.class);
        type(bank, R.id.et_content, "6222020200009999999");
        // A card number that doesn't match is refused with a toast, and the test types it again on
        // the same screen.
        assertEquals("银行卡号不正确", steps.toast(bank, R.id.btn_submit));
        type(bank, R.id.et_content, "6222020200001234567");
        bank.findViewById(R.id.btn_submit).performClick();
        Activity code = steps.next(bank, ForgotPasswordSmsActivity_.class);
        // The code screen shows the phone on record, masked in its middle digits.
        assertEquals("138****0001", ((TextView) code.findViewById(R.id.mobPhone)).getText().toString());

        assertEquals("短信验证码已发送", steps.toast(code, R.id.btn_timer));
        // The code is the one the backend last recorded for this phone, not a guessed value.
        type(code, R.id.codeET, server.backend().lastCode("13800000001"));
        code.findViewById(R.id.submitBtn).performClick();
        Activity reset = steps.next(code, ForgotPasswordResetActivity_.class);
        type(reset, R.id.password, "newpass1");
        type(reset, R.id.confirmPassword, "newpass1");
        reset.findViewById(R.id.submitBtn).performClick();
        Activity done = steps.next(reset, ForgotPasswordFinalActivity_.class);

        // The last screen counts five seconds down and opens the login screen, the phone filled in.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // After five simulated seconds, the final screen has started the login screen.
        LoginActivity login = steps.next(done, LoginActivity_.class);
        assertEquals("13800000001", ((EditText) login.findViewById(R.id.username)).getText().toString());
        type(login, R.id.password, "123456");
        // The old password is now refused, which shows the reset reached the backend.
        assertEquals("用户名或密码错误", steps.toast(login, R.id.loginBtn));
        type(login, R.id.password, "newpass1");
        login.findViewById(R.id.loginBtn).performClick();
        // The login screen finishes only after the backend accepts the new password, so the member
        // model is read after that point.
        server.settleUntil(login::isFinishing);
        assertEquals("张三", ((BaseApplication) RuntimeEnvironment.getApplication()).getMemberModel().getNickname());
    }

    @Test
    public void memberWithoutBankAccountGetsTheSmsCodeAndOnlyTheLatestCodePasses() {
        // For the second user name, the screen after the form is the SMS screen, with no bank
        // step.
        Activity code = steps.next(askFor("wangwu"), ForgotPasswordSmsActivity_.class);
        assertEquals("138****0004", ((TextView) code.findViewById(R.id.mobPhone)).getText().toString());
        assertEquals("短信验证码已发送", steps.toast(code, R.id.btn_timer));
        String first = server.backend().lastCode("13800000004");

        // After the minute's count the code can be sent again; the first one no longer passes.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("短信验证码已发送", steps.toast(code, R.id.btn_timer));
        // If the resend produced the same code, the test types a different code instead, so the
        // submit below is still a wrong code. For example, with a first code A and a latest code
        // B, A is typed and refused.
        type(code, R.id.codeET, first.equals(server.backend().lastCode("13800000004")) ? "000000" : first);
        assertEquals("验证码错误", steps.toast(code, R.id.submitBtn));
        // Only the code sent most recently lets the screen move on to the reset.
        type(code, R.id.codeET, server.backend().lastCode("13800000004"));
        code.findViewById(R.id.submitBtn).performClick();
        steps.next(code, ForgotPasswordResetActivity_.class);
    }

    /** From the login screen's link, asks to recover the account of this user name. */
    private Activity askFor(String username) {
        Activity login = Robolectric.setupActivity(LoginActivity_.class);
        login.findViewById(R.id.forgotPasswordTxt).performClick();
        Activity forgot = steps.next(login, ForgotPasswordActivity_.class);
        type(forgot, R.id.et_content, username);
        forgot.findViewById(R.id.btn_submit).performClick();
        return forgot;
    }
}
