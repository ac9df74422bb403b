/*
 * SMS step of password recovery: it shows the masked phone number from the verify result, sends or
 * resends a code, and checks the code the user types. The first tap on the timer button calls
 * sendSms and keeps the returned verification id, and later taps reuse that id with resendSms. A
 * shared counter and Runnable drive a countdown that keeps the timer button disabled until it runs
 * out. A valid code opens ForgotPasswordResetActivity with the verification id, the code and the
 * verify result. onDestroy removes pending countdown posts.
 */
package com.eltatix.szapp.ui.my;

import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.ForgotPasswordVerifyResult;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.ForgotPasswordService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

@EActivity(R.layout.activity_forgotpassword_sms)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ForgotPasswordSmsActivity extends BaseActivity {
    private static final String TAG = "ForgotPasswordSmsActivity";

    private ForgotPasswordService forgotPasswordService;

    /**
     * Stays false once a first send is in flight or has succeeded. It is set back to true when
     * that first send fails, so the next tap retries sendSms instead of calling resendSms with no
     * id.
     */
    private boolean isFirstSms;

    private ProgressDialog progressDialog;

    @ViewById(R.id.header_title)
    TextView title;
    @ViewById(R.id.tv_text_tip)
    TextView tvTextTip;
    @ViewById(R.id.mobPhone)
    TextView mobPhone;
    @ViewById(R.id.codeET)
    EditText codeET;
    @ViewById(R.id.submitBtn)
    Button submitBtn;
    @ViewById(R.id.btn_timer)
    Button btn_timer;


    @Extra
    ForgotPasswordVerifyResult verifyResult;

    /**
     * 获取验证码后返回的值
     */
    private Long verificationId;

    @StringRes(R.string.register_resend_code)
    String resendCodeStr;
    @StringRes(R.string.register_resend_code_btn)
    String resendBtnStr;

    @AfterInject
    void afterInject() {
        forgotPasswordService = CcmallClient.createService(ForgotPasswordService.class);
        isFirstSms = true;
    }

    @AfterViews
    void afterViews() {
        tvTextTip.setText(R.string.activity_sms_tip);
        title.setText(R.string.find_password);
        submitBtn.setText(R.string.next);
        // Utils.hiddenMobileMiddleNumber produces the masked number shown here. sendSms still
        // receives the full number from verifyResult.
        mobPhone.setText(Utils.hiddenMobileMiddleNumber(verifyResult.getMobilePhone()));
    }

    @Click(R.id.btn_timer)
    void sendSms() {
        // As soon as a send is attempted, before any response, the submit button is enabled and
        // restyled. The timer button is disabled to block repeat taps during the request.
        submitBtn.setBackgroundResource(R.drawable.btn_shape);
        submitBtn.setTextColor(getResources().getColor(R.color.white));
        submitBtn.setEnabled(true);
        btn_timer.setEnabled(false);
        if (isFirstSms) {
            isFirstSms = false;
            // The Long returned here is kept in verificationId, which stays null until this call
            // succeeds. After that it is sent by resendSms and by the code check.
            forgotPasswordService.sendSms(new QueryParameter(verifyResult.getMobilePhone()), new AbstractCallBack<Long>() {
            @Override
            public void successful(Long aLong, Response response) {
                verificationId = aLong;
                btn_timer.setEnabled(false);
                UIHelper.ToastMessage(ForgotPasswordSmsActivity.this,"短信验证码已发送");
                // A delay of 0 makes the first countdown tick run at once, so the button label
                // reads 59 as soon as the send succeeds.
                handler.postDelayed(runnable, 0);
            }

            @Override
            public void error(MyNetWorkError error) {
                isFirstSms = true;
                btn_timer.setEnabled(true);
                UIHelper.ToastMessage(ForgotPasswordSmsActivity.this,"短信验证码发送失败");
            }

        });
        } else {
            forgotPasswordService.resendSms(new QueryParameter(verificationId), new AbstractCallBack<Object>() {
            @Override
            public void successful(Object o, Response response) {
                btn_timer.setEnabled(false);
                handler.postDelayed(runnable, 0);
                UIHelper.ToastMessage(ForgotPasswordSmsActivity.this,"短信验证码已发送");

            }

            @Override
            public void error(MyNetWorkError error) {
                btn_timer.setEnabled(true);
                UIHelper.ToastMessage(ForgotPasswordSmsActivity.this,"短信验证码发送失败");
            }
        });

        }
    }

    /**
     * Seconds left on the resend countdown. Each tick decrements first, so starting from 60 the
     * labels run 59 down to 1. The tick that reaches 0, about 59 seconds after the first, resets
     * the counter to 60 and re-enables the button.
     */
    int number = 60;
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            number--;
            if (number == 0) {
                // Resetting here lets the next successful send start a fresh 59-second count using
                // the same Runnable.
                number = 60;
                btn_timer.setBackgroundResource(R.drawable.btn_white_border);
                btn_timer.setText(resendBtnStr);
                btn_timer.setTextColor(getResources().getColor(R.color.font_black_color));
                btn_timer.setEnabled(true);
            } else {
                btn_timer.setEnabled(false);
                btn_timer.setText(String.format(resendCodeStr, number));
                btn_timer.setBackgroundResource(R.drawable.btn_cancel_shape);
                btn_timer.setTextColor(getResources().getColor(R.color.button_font_gray));
                btn_timer.setText(String.format(resendCodeStr, number));
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Click(R.id.submitBtn)
    void nextClickListener() {
        String code = codeET.getText().toString();
        if (StringUtils.isBlank(code)) {
            UIHelper.ToastMessage(this, "请输入验证码");
            codeET.requestFocus();
        } else {
            // The dialog is created here on each submit rather than in afterViews, so it exists
            // only once a non-blank code has been entered.
            progressDialog = new ProgressDialog(this);
            progressDialog.show();
            forgotPasswordService.isValidVerifyCode(new QueryParameter(verificationId, code), new AbstractCallBack<Boolean>() {
                @Override
                public void successful(Boolean aBoolean, Response response) {
                    progressDialog.hide();
                    // A false result means the server rejected the code, so the user stays on this
                    // screen with focus on the input. A true result carries the verification id,
                    // the verify result and the typed code forward.
                    if (aBoolean) {
                        ForgotPasswordResetActivity_.intent(ForgotPasswordSmsActivity.this)
                                                    .verifyId(verificationId)
                                                    .verifyResult(verifyResult)
                                                    .verifyCode(code).start();
                    } else {
                        UIHelper.ToastMessage(ForgotPasswordSmsActivity.this, "验证码错误");
                        codeET.requestFocus();
                    }
                }

                @Override
                public void error(MyNetWorkError error) {
                    progressDialog.hide();
                    UIHelper.ToastMessage(ForgotPasswordSmsActivity.this, error.errorStr);
                }

            });
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the Runnable stops any further ticks from restyling the buttons after the
        // activity is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Click(R.id.back_img)
    void back() {
        finish();
    }
}
