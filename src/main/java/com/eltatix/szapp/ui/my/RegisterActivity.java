/*
 * First registration screen. It checks the phone number and the agreement box, then sends the
 * number to MemberService.step1 in the background while a progress dialog is shown. On success it
 * opens step two with the same number; on failure it hides the dialog and shows the server's error
 * text.
 */
package com.eltatix.szapp.ui.my;

import android.view.Window;
import android.widget.CheckBox;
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
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.ClearEditText;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.activity_register)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class RegisterActivity extends BaseActivity {

    @ViewById(R.id.header_title)
    TextView title;//Title

    @ViewById(R.id.mobPhone)
    ClearEditText ceMobPhone;//手机号

    @ViewById(R.id.acceptAgreement)
    CheckBox acceptAgreement;//同意协议checkBox

    @App
    BaseApplication application;

    private MemberService memberService;
    private ProgressDialog progressDialog;

    @AfterInject
    void afterInject() {
        memberService = CcmallClient.createService(MemberService.class);
    }

    //初始化Title
    @AfterViews
    void afterViews() {
        title.setText(R.string.registering);
    }

    //注册第一步
    @Click(R.id.registerSubmitBtn)
    void submitRegister() {
        String mobPhone = ceMobPhone.getText().toString();
        // The number is checked first and gets focus when invalid. Only a valid number goes on to
        // the agreement check.
        if (!Utils.isMobileNumber(mobPhone)) {
            UIHelper.ToastMessage(this, R.string.register_mob_alert);
            ceMobPhone.requestFocus();
        } else if (!acceptAgreement.isChecked()) {
            UIHelper.ToastMessage(this, R.string.register_read_agreement_alert);
        } else {
            // A new dialog is made for each submit. Both callback branches hide it before moving
            // on or showing the error.
            progressDialog = new ProgressDialog(this);
            progressDialog.show();
            register(mobPhone);
        }
    }

    @Background
    void register(final String mobPhone) {
        memberService.step1(new QueryParameter(mobPhone), new AbstractCallBack<Object>() {
            @Override
            public void successful(Object o, Response response) {
                progressDialog.hide();
                // Step two receives the number it will send the SMS code to.
                UIHelper.showRegisterStep2(RegisterActivity.this, mobPhone);
            }

            @Override
            public void error(MyNetWorkError error) {
                progressDialog.hide();
                UIHelper.ToastMessage(RegisterActivity.this, error.errorStr);
            }
        });
    }

    @Click(R.id.read_agreement_tv)
    void goTocAgreementActivity() {
        AgreementActivity_.intent(this).start();
    }

    @Click(R.id.header_left_btn)
    void back() {
        finish();
    }
}
