/*
 * First step of password recovery: the user types an account name, which is checked for blankness
 * and then sent to ForgotPasswordService.verifyMemberType. The service proxy is built in
 * afterInject and the progress dialog in afterViews, and the submit handler relies on both. On
 * success the returned ForgotPasswordVerifyResult is passed to UIHelper.forgotPasswordSkipLogic
 * along with this activity. On failure the server's error text is shown as a toast.
 */
package com.eltatix.szapp.ui.my;

import android.view.Window;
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

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

@EActivity(R.layout.activity_forgotpassword)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ForgotPasswordActivity extends BaseActivity {
    private ForgotPasswordService forgotPasswordService;

    @ViewById(R.id.header_title)
    TextView tv_title;
    @ViewById(R.id.et_content)
    EditText et_name;

    @StringRes(R.string.find_mode_alter)
    String alterStr;
    @StringRes(R.string.find_password)
    String titleStr;

    private ProgressDialog progressDialog;

    @AfterInject
    void afterInject() {
        forgotPasswordService = CcmallClient.createService(ForgotPasswordService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText(titleStr);
        progressDialog = new ProgressDialog(this);
    }

    @Click(R.id.btn_submit)
    void nextClickListener(){
        String name = et_name.getText().toString();
        // Whitespace-only input counts as blank. Focus moves back to the field so the user can
        // correct it, and no request is made.
        if (StringUtils.isBlank(name)){
            et_name.requestFocus();
            UIHelper.ToastMessage(this,alterStr);
        }else {
            // The dialog is shown before the request starts and is hidden in both callback
            // branches, so every response closes it.
            progressDialog.show();
            verifyMemberType(name);
        }
    }

    /**
     * AndroidAnnotations runs this off the UI thread. The outcome comes back through
     * AbstractCallBack's successful or error method.
     */
    @Background
    void verifyMemberType(String username) {
        forgotPasswordService.verifyMemberType(new QueryParameter(username), new AbstractCallBack<ForgotPasswordVerifyResult>() {
            @Override
            public void successful(ForgotPasswordVerifyResult verifyResult, Response response) {
                progressDialog.hide();
                UIHelper.forgotPasswordSkipLogic(ForgotPasswordActivity.this, verifyResult);
            }

            @Override
            public void error(MyNetWorkError error) {
                progressDialog.hide();
                UIHelper.ToastMessage(ForgotPasswordActivity.this, error.errorStr);
            }
        });
    }

    @Click(R.id.back_img)
    void back(){
        finish();
    }
}
