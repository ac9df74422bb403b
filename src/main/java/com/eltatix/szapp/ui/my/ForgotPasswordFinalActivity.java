/*
 * Success screen that counts down and then opens the login screen. afterViews shows the starting
 * value and schedules the runnable one second later. Each run decrements the shared counter and
 * either reposts itself or calls goToLogin. onDestroy removes pending callbacks, so leaving early,
 * including through back, stops the redirect.
 */
package com.eltatix.szapp.ui.my;

import android.os.Handler;
import android.view.Window;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.forgot_password_final)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ForgotPasswordFinalActivity extends BaseActivity {

    @ViewById(R.id.header_title)
    TextView title;
    @ViewById(R.id.timerTV)
    TextView timerTV;

    @StringRes(R.string.forgotpassword_auto_to)
    String autoStr;

    private int number=5;
    private Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The decrement happens before the check. Starting from 5, the labels read 5, 4, 3, 2,
            // 1, and the fifth run, about five seconds in, reaches 0 and navigates instead of
            // reposting.
            number--;
            if (number==0){
                goToLogin();
            }else {
                timerTV.setText(String.format(autoStr, number));
                handler.postDelayed(this, 1000);
            }

        }
    };

    @AfterViews
    void afterViews() {
        title.setText(R.string.forgotpassword_success_title);
        timerTV.setText(String.format(autoStr, number));
        handler.postDelayed(runnable, 1000);

    }
    void goToLogin(){
        UIHelper.showLogin(ForgotPasswordFinalActivity.this);
        finish();
    }
    @Click(R.id.back_img)
    void back(){
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
