/*
 * Shows the post-registration screen with a five-second countdown, then logs the new user in
 * automatically. A Handler-posted Runnable lowers the remaining seconds once per second and
 * rewrites the timer text. When it reaches zero it calls login() on a background thread, sending
 * the phone number and password extras. A successful login is recorded on the application, and the
 * main activity is opened with the back stack cleared. Leaving by the back button or destroying
 * the activity removes the pending Runnable, so no login fires afterwards.
 */
package com.eltatix.szapp.ui.my;

import android.content.Intent;
import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.MemberModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.LoginService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.MainActivity_;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.Md5Encrypter;
import com.eltatix.szapp.util.SharedPrefsUtil;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

@EActivity(R.layout.activity_register_step3)
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class RegisterStep3Activity extends BaseActivity {

    @ViewById(R.id.header_title)
    TextView title;
    @StringRes(R.string.register_auto_to)
    String autoStr;

    @Extra
    String mobPhone;
    @Extra
    String pw;

    @App
    BaseApplication application;

    @ViewById(R.id.timerTV)
    TextView timerTV;

    // Seconds still to show. Starting at 5, the fifth tick brings it to 0 and triggers login, so
    // the screen shows 5, 4, 3, 2, 1 at one-second intervals.
    private int number = 5;
    // Created during field initialisation with no looper argument, so it is bound to the thread
    // constructing the activity and runs the Runnable on that thread, where timerTV may be
    // touched.
    private Handler handler = new Handler();
    private LoginService loginService;

    @AfterInject
    void afterInject() {
        // Created right after injection, so the service exists before the countdown can reach
        // login().
        loginService = CcmallClient.createService(LoginService.class);
    }

    @AfterViews
    void afterViews() {
        title.setText(R.string.register_success_title);
        timerTV.setText(String.format(autoStr, number));
        // The first tick comes one second after the initial value is shown.
        handler.postDelayed(runnable, 1000);
    }

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            number--;
            // At zero the Runnable is not posted again, so the countdown stops and login runs
            // once.
            if (0 == number) {
                login();
            } else {
                timerTV.setText(String.format(autoStr, number));
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Background
    void login() {
        // The password is sent as its MD5 hash, together with the stored clientNo, which defaults
        // to an empty string.
        loginService.login(new QueryParameter(mobPhone, Md5Encrypter.md5(pw), SharedPrefsUtil.getStringValue(this,
                "clientNo", "")), new AbstractCallBack<MemberModel>() {

            // A failed login leaves the user on this screen with nothing further scheduled.
            @Override
            public void error(MyNetWorkError error) {
            }

            @Override
            public void successful(MemberModel memberModel, Response response) {
                application.loginSuccess(mobPhone, Md5Encrypter.md5(pw));
                application.setMemberModel(memberModel);
                // CLEAR_TOP removes the activities above the main one, and finish() also drops
                // this screen.
                MainActivity_.intent(RegisterStep3Activity.this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                finish();
            }
        });
    }

    @Click(R.id.header_back)
    void back() {
        // Removing the pending tick first stops a later automatic login after the user has backed
        // out.
        handler.removeCallbacks(runnable);
        finish();
    }

    @Override
    protected void onDestroy() {
        // This covers every other way of leaving, so the Runnable never runs against a destroyed
        // activity.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
