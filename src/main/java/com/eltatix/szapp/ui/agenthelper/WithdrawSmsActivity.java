/*
 * Lets an agent confirm a withdrawal of the balance extra by SMS code. The first tap on the timer
 * button asks the server to send a code for that amount and keeps the returned verification id.
 * Later taps resend for the same id, and the submit button checks the typed code against it. After
 * each successful send, runnable counts down on the main-thread handler and keeps the timer button
 * disabled until the count runs out. The id, the first-send flag and the countdown are shared by
 * the network callbacks and the click handlers.
 */
package com.eltatix.szapp.ui.agenthelper;

import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.MemberModel;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentHelperService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;

import java.math.BigDecimal;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

@EActivity(R.layout.activity_forgotpassword_sms)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class WithdrawSmsActivity extends BaseActivity {
    private final static String TAG = "ForgotPasswordSmsActivity";
    /**
     * Seconds left in the resend countdown. runnable decrements before it displays, so the first
     * label shows 59, and the value is set back to 60 when it reaches zero.
     */
    int number = 60;
    Handler handler = new Handler();
    @StringRes(R.string.register_resend_code_btn)
    String resendBtnStr;
    @StringRes(R.string.register_resend_code)
    String resendCodeStr;
    @ViewById(R.id.codeET)
    EditText codeET;
    @ViewById(R.id.btn_timer)
    Button btnTimer;
    @ViewById(R.id.tv_text_tip)
    TextView tvTextTip;
    @ViewById(R.id.submitBtn)
    Button submitBtn;
    @ViewById(R.id.header_title)
    TextView title;
    @ViewById(R.id.mobPhone)
    TextView mobPhone;
    @ViewById(R.id.mobile_phone_tip)
    TextView mobilePhoneTip;
    @Extra
    BigDecimal balance;
    @App
    BaseApplication appContext;
    MemberModel memberModel;
    /**
     * Each tick lowers the count and reposts itself after 1000 ms. Starting from 60 it shows 59 at
     * once. On the tick that reaches 0, about 59 s after a send, it resets to 60 and re-enables
     * the timer button instead of reposting.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            number--;
            if (number == 0) {
                number = 60;
                btnTimer.setBackgroundResource(R.drawable.white_btn_click_bg);
                btnTimer.setText(resendBtnStr);
                btnTimer.setTextColor(getResources().getColor(R.color.font_black_color));
                btnTimer.setEnabled(true);
            } else {
                btnTimer.setEnabled(false);
                btnTimer.setText(String.format(resendCodeStr, number));
                btnTimer.setBackgroundResource(R.drawable.btn_cancel_shape);
                btnTimer.setTextColor(getResources().getColor(R.color.button_font_gray));
                btnTimer.setText(String.format(resendCodeStr, number));
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * True until a send request is started; it decides between sending a new code and resending
     * for verificationId.
     */
    private boolean isFirstSms;
    private ProgressDialog progressDialog;
    /**
     * Id returned by a successful first send. It stays null until then, and both the resend and
     * the verify calls pass it.
     */
    private Long verificationId;
    private AgentHelperService agentHelperService;

    @AfterInject
    void afterInject() {
        agentHelperService = CcmallClient.createService(AgentHelperService.class);
        isFirstSms = true;
        // afterViews reads the mobile number from this model, so the application must already hold
        // a member at this point.
        memberModel = appContext.getMemberModel();
    }

    @AfterViews
    void afterViews() {
        title.setText(R.string.sms);
        mobilePhoneTip.setVisibility(View.VISIBLE);
        tvTextTip.setText(R.string.agent_helper_withdrawal_sms_tip);
        submitBtn.setText(R.string.finish);
        // Shows the member's number with its middle digits hidden by Utils.
        mobPhone.setText(Utils.hiddenMobileMiddleNumber(memberModel.getMobilePhone()));
        submitBtn.setBackgroundResource(R.drawable.btn_click_bg);
        submitBtn.setTextColor(getResources().getColor(R.color.white));
        submitBtn.setEnabled(true);
    }

    @Click(R.id.btn_timer)
    void sendSms() {
        submitBtn.setBackgroundResource(R.drawable.btn_shape);
        submitBtn.setTextColor(getResources().getColor(R.color.white));
        submitBtn.setEnabled(true);
        // Stays disabled after a tap until the countdown reaches zero or the request fails.
        btnTimer.setEnabled(false);
        if (isFirstSms) {
            // Cleared when the request starts and restored if it fails, so later taps take the
            // resend branch only after a successful send.
            isFirstSms = false;
            // Sends the balance so the server issues a code for this withdrawal; the returned Long
            // becomes the verification id.
            agentHelperService.sendWithdrawVerifyCode(new QueryParameter(balance), new AbstractCallBack<Long>() {
                @Override
                public void successful(Long aLong, Response response) {
                    verificationId = aLong;
                    btnTimer.setEnabled(false);
                    UIHelper.ToastMessage(WithdrawSmsActivity.this, "短信验证码已发送");
                    // Posting with no delay runs the first countdown tick at once.
                    handler.postDelayed(runnable, 0);
                }

                @Override
                public void error(MyNetWorkError error) {
                    UIHelper.ToastMessage(WithdrawSmsActivity.this, "短信验证码发送失败");
                    isFirstSms = true;
                    btnTimer.setEnabled(true);
                }
            });
        } else {
            // A resend reuses the id from the first send rather than starting a new verification.
            agentHelperService.resendWithdrawVerifyCode(new QueryParameter(verificationId), new AbstractCallBack<Object>() {
                @Override
                public void successful(Object o, Response response) {
                    btnTimer.setEnabled(false);
                    handler.postDelayed(runnable, 0);
                    UIHelper.ToastMessage(WithdrawSmsActivity.this, "短信验证码已发送");
                }

                @Override
                public void error(MyNetWorkError error) {
                    UIHelper.ToastMessage(WithdrawSmsActivity.this, "短信验证码发送失败");
                    btnTimer.setEnabled(true);
                }
            });
        }
    }

    @Click(R.id.submitBtn)
    void nextClickListener() {
        String code = codeET.getText().toString();
        // A blank code stops here with a toast and focus on the input, before any dialog or
        // request is made.
        if (StringUtils.isBlank(code)) {
            UIHelper.ToastMessage(WithdrawSmsActivity.this, "请输入验证码");
            codeET.requestFocus();
            return;
        }
        // A new dialog is made for each submit, and both callbacks hide it.
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        // Checks the typed code against verificationId. Success opens the withdrawal result screen
        // with a success flag. Failure only shows a toast, so the user can retry.
        agentHelperService.verifyWithdraw(new QueryParameter(verificationId, code), new AbstractCallBack<Object>() {
            @Override
            public void successful(Object o, Response response) {
                progressDialog.hide();
                UIHelper.showWithdrawResultsActivity(WithdrawSmsActivity.this, true);
            }

            @Override
            public void error(MyNetWorkError error) {
                UIHelper.ToastMessage(WithdrawSmsActivity.this, "验证码错误");
                progressDialog.hide();
            }
        });
    }

    @Click(R.id.header_back)
    void back() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        back();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick stops runnable from touching the views once the activity is
        // gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
