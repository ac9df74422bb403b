/*
 * Second registration screen. It sends an SMS code to the phone number passed from step one, runs
 * a 60-second resend countdown on the button, and checks the code and password before calling
 * MemberService.step2. The first send tap uses sendSms and stores the returned id in
 * memberReadyId. Later taps call resendSms with that id, and step2 sends the same id with the
 * code, the password's MD5 digest and the device brand and model. handler and runnable drive the
 * countdown, and onDestroy stops it. On success step three opens with the plain password and the
 * phone number.
 */
package com.eltatix.szapp.ui.my;

import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MemberService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.Md5Encrypter;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.ClearEditText;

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

@EActivity(R.layout.activity_register_step2)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class RegisterStep2Activity extends BaseActivity {

    @App
    BaseApplication application;

    @Extra
    String mobPhone;

    @ViewById(R.id.header_title)
    TextView title;//title

    //验证码输入框
    @ViewById(R.id.codeET)
    EditText codeET;

    @ViewById(R.id.password)
    ClearEditText passwordEt;//密码

    @ViewById(R.id.pwdModeChk)
    CheckBox pwdModeChk;//密码框显示或隐藏设置

    @ViewById(R.id.confirm_password)
    ClearEditText confirmPasswordEt;//确认密码

    @ViewById(R.id.cpwdModeChk)
    CheckBox cpwdModeChk;//确认密码显示或隐藏设置

    @ViewById(R.id.timerBtn)
    Button timerBtn;//点击发送验证码按钮

    @ViewById(R.id.registerSubmitBtn)
    Button registerSubmitBtn;

    @StringRes(R.string.register_resend_code)
    String resendCodeStr;

    /**
     * Countdown state read by runnable. It drops by one each tick and is reset to 60 when it
     * reaches zero.
     */
    private int number = 60; // 倒计时秒数

    Handler handler = new Handler();//异步执行的runnable

    private MemberService memberService;//用户服务层
    //短信验证码id
    private Long memberReadyId;

    private ProgressDialog progressDialog;
    /**
     * True until the first send is attempted. It is set back to true if that send fails, so the
     * next tap uses sendSms again instead of resendSms.
     */
    private boolean isFirstSms;

    private String registerDevice;

    //初始化用户服务层
    @AfterInject
    void afterInject() {
        memberService = CcmallClient.createService(MemberService.class);
        isFirstSms = true;
    }

    //初始化密码显示或隐藏按钮
    @AfterViews
    void afterViews() {
        title.setText(R.string.registering);
        // Sent with step2 as the registering device, as brand and model joined by one space.
        registerDevice = Build.BRAND + " " + Build.MODEL;
        //第一次输入显示密码和隐藏密码
        pwdModeChk
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // VISIBLE_PASSWORD shows the characters and the PASSWORD variation masks
                        // them. Changing the input type moves the cursor, so it is put back at the
                        // end of the text.
                        if (isChecked) {
                            passwordEt
                                    .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            passwordEt
                                    .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                                            | InputType.TYPE_TEXT_VARIATION_NORMAL);
                        }
                        // 光标移到最后面
                        passwordEt.setSelection(passwordEt.getText().toString()
                                .length());

                    }
                });
        //第二次输入显示密码和隐藏密码
        cpwdModeChk
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Same toggle as the first field, applied to the confirmation field.
                        if (isChecked) {
                            confirmPasswordEt
                                    .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            confirmPasswordEt
                                    .setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                                            | InputType.TYPE_TEXT_VARIATION_NORMAL);
                        }
                        // 光标移到最后面
                        confirmPasswordEt.setSelection(confirmPasswordEt
                                .getText().toString().length());
                    }
                });
    }

    //发送验证码按钮
    @Click(R.id.timerBtn)
    void resSendSMS() {
        //将发送验证码按钮设置为不可用
        timerBtn.setEnabled(false);
        //设置注册按钮背景色和字体色
        registerSubmitBtn.setBackgroundResource(R.drawable.btn_shape);
        registerSubmitBtn.setTextColor(getResources().getColor((R.color.white)));
        // The submit button is enabled and restyled on every send tap, before the request result
        // is known.
        registerSubmitBtn.setEnabled(true);
        // Only the first tap asks for a new code. Later taps resend with the id that first call
        // stored.
        if (isFirstSms) {
            isFirstSms = false;
            memberService.sendSms(new QueryParameter(mobPhone), new AbstractCallBack<Long>() {
                @Override
                public void successful(Long id, Response response) {
                    memberReadyId = id;
                    timerBtn.setEnabled(false);
                    // A zero delay runs the first tick at once, showing 59. Each tick then reposts
                    // itself after 1000 ms.
                    handler.postDelayed(runnable, 0);
                    UIHelper.ToastMessage(RegisterStep2Activity.this, "短信验证码已发送");
                }

                @Override
                public void error(MyNetWorkError error) {
                    // Lets the next tap retry with sendSms, since no id was stored.
                    isFirstSms = true;
                    timerBtn.setEnabled(true);
                    UIHelper.ToastMessage(RegisterStep2Activity.this, "短信验证码发送失败");
                }
            });
        } else {
            memberService.resendSms(new QueryParameter(memberReadyId), new AbstractCallBack<Object>() {
                @Override
                public void error(MyNetWorkError error) {
                    timerBtn.setEnabled(true);
                    UIHelper.ToastMessage(RegisterStep2Activity.this, "短信验证码发送失败");
                }

                @Override
                public void successful(Object o, Response response) {
                    timerBtn.setEnabled(false);
                    handler.postDelayed(runnable, 0);
                    UIHelper.ToastMessage(RegisterStep2Activity.this, "短信验证码已发送");
                }
            });
        }
    }

    //倒计时执行过程
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // number is decremented before it is shown, so a full run displays 59 down to 1. It
            // then resets to 60 and re-enables the button about 59 seconds after the send.
            number--;
            if (number == 0) {//倒计时结束
                number = 60;//将number赋值为60
                //将timerBtn设置为可用取消不可用,将timerBtn背景设为空心矩形，黑字
                timerBtn.setBackgroundResource(R.drawable.btn_white_border);
                timerBtn.setTextColor(getResources().getColor(R.color.font_black_color));
                timerBtn.setText(R.string.register_resend_code_btn);
                timerBtn.setEnabled(true);
            } else {//未倒计时结束
                //将timerBtn设置为不可用，并显示数字number间隔1秒,将timerBtn背景设为不可用背景，将字体设为灰色
                timerBtn.setBackgroundResource(R.drawable.btn_cancel_shape);
                timerBtn.setTextColor(getResources().getColor(R.color.button_font_gray));
                // resendCodeStr takes the remaining seconds as its format argument.
                timerBtn.setText(String.format(resendCodeStr, number));
                timerBtn.setEnabled(false);
                handler.postDelayed(this, 1000);
            }
        }
    };

    //第一步第二个页面的注册按钮
    @Click(R.id.registerSubmitBtn)
    void sumbitRegister() {
        String code = codeET.getText().toString();
        String pw = passwordEt.getText().toString();
        String cpw = confirmPasswordEt.getText().toString();
        if (StringUtils.isBlank(code)) {
            UIHelper.ToastMessage(this, "请输入验证码！");
            codeET.requestFocus();
        } else if (StringUtils.isBlank(pw) || (pw.length() < 6 || pw.length() > 16)) {
            UIHelper.ToastMessage(this, R.string.register_password_alert);
            passwordEt.requestFocus();
        } else if (!pw.equals(cpw)) {
            UIHelper.ToastMessage(this, R.string.register_confirm_password_alert);
            // A mismatch puts focus on the first password field, not the confirmation field.
            passwordEt.requestFocus();
        } else {
            // A new dialog is made for each submit. Both callback branches hide it.
            progressDialog = new ProgressDialog(this);
            progressDialog.show();
            finishRegister(pw, code);
        }
    }

    //完成注册动作，跳转到第三步
    @Background
    void finishRegister(final String pw, String code) {
        // The password is sent as its MD5 digest. The plain password is kept only to hand to step
        // three.
        memberService.step2(new QueryParameter(memberReadyId, code, Md5Encrypter.md5(pw), null, registerDevice), new AbstractCallBack<Object>() {
            @Override
            public void error(MyNetWorkError error) {
                progressDialog.hide();
                UIHelper.ToastMessage(RegisterStep2Activity.this, error.errorStr);
            }

            @Override
            public void successful(Object object, Response response) {
                progressDialog.hide();
                // Step three gets the plain password and the number from step one.
                RegisterStep3Activity_.intent(RegisterStep2Activity.this).pw(pw).mobPhone(mobPhone).start();
            }
        });
    }

    @Click(R.id.header_left_btn)
    void back() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes pending countdown ticks so none run against the views of the destroyed activity.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
