/*
 * Final input step of password recovery: the user enters and confirms a new password, which is
 * checked locally and then submitted with the verification id and code passed from
 * ForgotPasswordSmsActivity. Two checkboxes toggle whether each field shows its text. The password
 * is sent as the result of Md5Encrypter.md5, not as typed. On success the flow moves to
 * ForgotPasswordFinalActivity and the verified mobile number is stored under the key username. On
 * failure the error object is shown as a toast.
 */
package com.eltatix.szapp.ui.my;

import android.text.InputType;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.eltatix.szapp.util.Md5Encrypter;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

/**
 * 修改密码
 */
@EActivity(R.layout.activity_forgotpassword_reset)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ForgotPasswordResetActivity extends BaseActivity {
    private static final String TAG = "ForgotPasswordSmsActivity";

    private ForgotPasswordService forgotPasswordService;

    @ViewById(R.id.header_title)
    TextView title;
    @ViewById(R.id.password)
    EditText password;
    @ViewById(R.id.confirmPassword)
    EditText confirmPassword;
    @ViewById(R.id.pwdModeChk)
    CheckBox pwdModeChk;
    @ViewById(R.id.confirmPwdModeChk)
    CheckBox confirmPwdModeChk;

    /**
     * These three extras come from ForgotPasswordSmsActivity. verifyId and verifyCode identify the
     * checked SMS code to the server. verifyResult supplies the phone number saved after success,
     * so it must be present.
     */
    @Extra
    long verifyId;
    @Extra
    String verifyCode;
    @Extra
    ForgotPasswordVerifyResult verifyResult;

    private ProgressDialog progressDialog;


    @AfterInject
    void afterInject() {
        forgotPasswordService = CcmallClient.createService(ForgotPasswordService.class);
    }

    @AfterViews
    void afterViews() {
        title.setText(R.string.reset_password);
        progressDialog = new ProgressDialog(this);
        // Switching between the visible-password and password variations keeps the input class as
        // text, so only the masking changes. The confirm field gets its own identical listener.
        pwdModeChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //如果选中，显示密码

                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    //否则隐藏密码
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        confirmPwdModeChk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    //如果选中，显示密码

                    confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    //否则隐藏密码
                    confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }


    @Click(R.id.submitBtn)
    void submit() {
        String pw = password.getText().toString();
        String cpw = confirmPassword.getText().toString();
        // Checks run in order and stop at the first failure: blank new password, length outside 6
        // to 16 inclusive, blank confirmation, then mismatch. For example, a five-character
        // password fails the length check, 16 characters pass it and 17 fail.
        if (StringUtils.isBlank(pw)) {
            password.requestFocus();
            UIHelper.ToastMessage(this, "请输入新密码");
        } else if (pw.length() < 6 || pw.length() > 16) {
            password.requestFocus();
            UIHelper.ToastMessage(this, "密码长度不正确，请输入6-16位密码");
        } else if (StringUtils.isBlank(cpw)) {
            UIHelper.ToastMessage(this, "请再次输入新密码");
            confirmPassword.requestFocus();
        } else if (!pw.equals(cpw)) {
            UIHelper.ToastMessage(this, "两次密码不一致");
            confirmPassword.requestFocus();
        } else {
            // The dialog stays up until one of reset's callbacks hides it.
            progressDialog.show();
            reset(pw);
        }
    }

    /**
     * AndroidAnnotations runs this on a background thread. The parameter shadows the password
     * EditText field, so inside this method the name refers to the plain string.
     */
    @Background
    void reset(String password) {
        forgotPasswordService.resetPassword(new QueryParameter(verifyId, verifyCode, Md5Encrypter.md5(password)), new AbstractCallBack() {
            @Override
            public void successful(Object o, Response response) {
                progressDialog.hide();
                ForgotPasswordFinalActivity_.intent(ForgotPasswordResetActivity.this).start();
                // This runs after the final screen's intent has been started. It reads
                // verifyResult's mobile phone and writes it under the key username through
                // SharedPrefsUtil.
                SharedPrefsUtil.putStringValue(ForgotPasswordResetActivity.this, "username", verifyResult.getMobilePhone());
            }

            @Override
            public void error(MyNetWorkError error) {
                progressDialog.hide();
                UIHelper.ToastMessage(ForgotPasswordResetActivity.this, error + "");
            }
        });
    }

    @Click(R.id.back_img)
    void back() {
        finish();
    }


}
