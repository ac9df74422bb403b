/*
 * Bank-card step of password recovery: the user enters a card number, which is validated locally
 * and then checked by the server against the member found earlier. The ForgotPasswordVerifyResult
 * extra supplies the member id for that request. When the server accepts the number, the extra is
 * passed unchanged to ForgotPasswordSmsActivity. afterInject builds the service, and afterViews
 * sets the header, hides the hint and creates the progress dialog before calling init to configure
 * the input field. Server failures go through verifyError, which closes the dialog and toasts the
 * error text.
 */
package com.eltatix.szapp.ui.my;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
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
import com.eltatix.szapp.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

@EActivity(R.layout.activity_forgotpassword_bank)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ForgotPasswordBankActivity extends BaseActivity {
    private static final String TAG = "ForgotPasswordBankActivity";

    private ForgotPasswordService forgotPasswordService;

    @ViewById(R.id.header_title)
    TextView tv_title;
    @ViewById(R.id.et_content)
    EditText et_content;
    @ViewById(R.id.tv_forgot_password_hint)
    TextView tv_hint;
    @ViewById(R.id.tv_forgot_bank_ico)
    TextView tv_forgot_bank_ico;

    /**
     * Lookup from bank code strings to their drawable resources. It is filled once by an
     * instance-initializer block inside an anonymous HashMap subclass.
     */
    private Map<String, Integer> bankMap = new HashMap<String, Integer>() {
        {
            put("ABC", R.drawable.abc);
            put("BOC", R.drawable.boc);
            put("BOB", R.drawable.bob);
            put("CCB", R.drawable.ccb);
            put("CEB", R.drawable.ceb);
            put("CIB", R.drawable.cib);
            put("CITIC", R.drawable.citic);
            put("CMB", R.drawable.cmb);
            put("COMM", R.drawable.comm);
            put("GDB", R.drawable.gdb);
            put("ICBC", R.drawable.icbc);
            put("PAB", R.drawable.pab);
            put("SDB", R.drawable.sdb);
            put("SPDB", R.drawable.spdb);
        }
    };

    /**
     * Must be present in the launching intent, because verifyBankCode reads its member id. A null
     * value makes the submit path throw.
     */
    @Extra
    ForgotPasswordVerifyResult verifyResult;
    @Extra
    String mobPhone;

    @StringRes(R.string.find_password)
    String titleStr;
    @StringRes(R.string.fp_bank_empty_error)
    String bankEmptyStr;
    @StringRes(R.string.fp_bank_error_error)
    String bankErrorStr;
    @StringRes(R.string.forgot_password_phone_message)
    String phoneStr;
    @StringRes(R.string.fp_phone_error)
    String phoneErrorStr;

    private ProgressDialog progressDialog;

    @AfterInject
    void afterInject() {
        forgotPasswordService = CcmallClient.createService(ForgotPasswordService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText(titleStr);
        tv_hint.setVisibility(View.GONE);

        progressDialog = new ProgressDialog(this);

        init();
    }

    /**
     * AndroidAnnotations posts this to the UI thread. It sets a fixed bank icon on the right of
     * the label, restricts the keyboard to digits and caps input at 19 characters, so the
     * LengthFilter rejects a 20th digit.
     */
    @UiThread
    void init() {
        tv_forgot_bank_ico.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.comm), null);
        et_content.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
    }

    @Click(R.id.btn_submit)
    void nextClickListener() {
        String bankCode = et_content.getText().toString();
        // There are three outcomes. Blank input shows the empty-input message, and input that
        // Utils.isBankCode accepts is sent to the server. Anything else shows the format error
        // without making a request.
        if (StringUtils.isBlank(bankCode)) {
            UIHelper.ToastMessage(this, bankEmptyStr);
        } else if (Utils.isBankCode(bankCode)) {
            progressDialog.show();
            verifyBankCode(bankCode);
        } else {
            UIHelper.ToastMessage(this, bankErrorStr);
        }
    }

    @Background
    void verifyBankCode(String bankCode) {
        // The query pairs the member id from the previous step with the typed number. The success
        // payload is ignored; only the fact of success moves the flow on.
        forgotPasswordService.verifyBankAccount(new QueryParameter(verifyResult.getMemberId(), bankCode), new AbstractCallBack<Object>() {
            @Override
            public void successful(Object o, Response response) {
                progressDialog.hide();
                ForgotPasswordSmsActivity_.intent(ForgotPasswordBankActivity.this).verifyResult(verifyResult).start();
            }

            @Override
            public void error(MyNetWorkError error) {
                verifyError(error);
            }
        });
    }

    private void verifyError(MyNetWorkError error) {
        progressDialog.hide();
        UIHelper.ToastMessage(this, error.errorStr);
    }

    @Click(R.id.back_img)
    void back() {
        finish();
    }
}
