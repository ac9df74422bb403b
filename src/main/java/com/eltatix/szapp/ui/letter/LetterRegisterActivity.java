/*
 * Collects the details needed to apply as an agent: real name, identity number, mobile, bank
 * region, bank and account number. It validates them and then either starts SMS verification or
 * submits the application directly. afterViews reads the current member from the application, lays
 * out the form in initUI and fetches the bank list for the bank chooser. Region and bank are
 * picked in separate activities (request codes 1 and 2), whose results fill a visible name field
 * and a hidden code field. On confirm, isMember decides the path: members get a code sent and move
 * to the validation screen through next(), while non-members use the verifyCode extras and
 * submit() at once.
 */
package com.eltatix.szapp.ui.letter;

import android.content.Intent;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.AgentModel;
import com.eltatix.szapp.model.Bank;
import com.eltatix.szapp.model.MemberModel;
import com.eltatix.szapp.model.ProductModel;
import com.eltatix.szapp.model.altering.AlteringAgent;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.letter_register)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LetterRegisterActivity extends BaseActivity {
    private static final String TAG = "LetterRegisterActivity";
    private AgentService agentService;
    /**
     * Rebuilt from the form on each confirm that passes validation, then passed to the validation
     * screen or the apply request.
     */
    private AlteringAgent alteringAgent;
    /**
     * Taken from the application in afterViews. initUI and operaClick read its identity number and
     * mobile, and submit stores the new agent on it.
     */
    private MemberModel memberModel;
    /**
     * Stays unset until getBankCodeMap succeeds; a null result never replaces it.
     */
    private List<Bank> banks;
    @App
    BaseApplication application;

    @Extra
    ProductModel productModel;
    @Extra
    boolean isMember;
    /**
     * verifyCode and verifyCodeId arrive with the launching intent and are used only on the
     * non-member path in operaClick.
     */
    @Extra
    String verifyCode;
    @Extra
    Long verifyCodeId;
    @ViewById(R.id.header_title)
    TextView title;
    @ViewById(R.id.ll_no_member)
    View ll_no_member;
    @ViewById(R.id.btn_opera)
    Button btnConfirm;
    @ViewById(R.id.et_identityNo)
    EditText etIdentityNo;
    @ViewById(R.id.et_mobilephone)
    EditText etMobile;
    @ViewById(R.id.et_real_name)
    EditText etRealName;
    @ViewById(R.id.et_location)
    EditText etLocation;
    @ViewById(R.id.et_select_bank)
    EditText etSelectBank;
    @ViewById(R.id.et_bank_account_no)
    EditText etBankAccountNo;
    @ViewById(R.id.tv_location_code)
    TextView tvLocationCode;
    @ViewById(R.id.tv_bank_code)
    TextView tvBankCode;
    @ViewById(R.id.tv_mobilephone)
    TextView tvMobile;
    @ViewById(R.id.tv_identityNo)
    TextView tvIdentityNo;
    @ViewById(R.id.edit_mobile_layout)
    LinearLayout editMobile_layout;
    @ViewById(R.id.view_mobile_layout)
    LinearLayout viewMobile_layout;
    @ViewById(R.id.edit_identityNo_layout)
    LinearLayout editIdentityNo_layout;
    @ViewById(R.id.view_identityNo_layout)
    LinearLayout viewIdentityNo_layout;

    @AfterInject
    void afterInject() {
        agentService = CcmallClient.createService(AgentService.class);
    }

    @AfterViews
    void afterViews() {
        memberModel = application.getMemberModel();
        initUI();
        initBankList();
    }

    private void initUI() {
        Log.d(TAG, "注册乐天派之前，是否是会员：" + isMember);
        title.setText(R.string.letter_register_title);
        // The non-member section is shown only when isMember is false.
        ll_no_member.setVisibility(isMember ? View.GONE : View.VISIBLE);
        // An identity number or mobile already on the member is shown read-only; a blank one shows
        // an input instead. valid() and operaClick use the same blank check to decide which value
        // counts.
        if (StringUtils.isBlank(memberModel.getIdentityNo())) {
            editIdentityNo_layout.setVisibility(View.VISIBLE);
            viewIdentityNo_layout.setVisibility(View.GONE);

        } else {
            tvIdentityNo.setText(memberModel.getIdentityNo());
            viewIdentityNo_layout.setVisibility(View.VISIBLE);
            editIdentityNo_layout.setVisibility(View.GONE);
        }
        if (StringUtils.isBlank(memberModel.getMobilePhone())) {
            editMobile_layout.setVisibility(View.VISIBLE);
            viewMobile_layout.setVisibility(View.GONE);
        } else {
            tvMobile.setText(memberModel.getMobilePhone());
            viewMobile_layout.setVisibility(View.VISIBLE);
            editMobile_layout.setVisibility(View.GONE);
        }
        if (isMember) {
            btnConfirm.setText(R.string.next);
        } else {
            btnConfirm.setText(R.string.finish);
        }
        // TYPE_NULL keeps the soft keyboard from opening, so these two fields act only as triggers
        // for the pickers.
        etLocation.setInputType(InputType.TYPE_NULL);
        etSelectBank.setInputType(InputType.TYPE_NULL);
        // The first tap on an unfocused field gives it focus without a click event, so gaining
        // focus also opens the picker; later taps reach the @Click handlers.
        etLocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    regionClick();
                }
            }
        });
        etSelectBank.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectBankClick();
                }
            }
        });
    }

    private void initBankList() {
        // Runs asynchronously; an error is only logged and leaves banks unset.
        agentService.getBankCodeMap(new QueryParameter(), new AbstractCallBack<List<Bank>>() {
            @Override
            public void error(MyNetWorkError myNetWorkError) {
                Log.e(TAG, myNetWorkError.errorStr);
            }

            @Override
            public void successful(List<Bank> model, Response response) {
                if (model != null)
                    banks = model;
            }
        });
    }

    /**
     * Request code 1 matches the one regionClick passes to UIHelper.showRegion. The region code
     * goes to the hidden TextView that is submitted, and the name goes to the visible field that
     * valid() checks.
     */
    @OnActivityResult(1)
    void onRegionResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            tvLocationCode.setText(data.getStringExtra("region"));
            etLocation.setText(data.getStringExtra("regionName"));
        }
    }

    @Click(R.id.et_location)
    void regionClick() {
        UIHelper.showRegion(this, 1);
    }

    @Click(R.id.et_select_bank)
    void selectBankClick() {
        // Passes the fetched list and the bank code currently held in tvBankCode; the chooser's
        // result comes back under request code 2.
        BankChooseActivity_.intent(this).banks((ArrayList<Bank>) banks)
                .bankCode(tvBankCode.getText().toString()).startForResult(2);
    }

    @OnActivityResult(2)
    void onBankResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The chosen bank's code is kept in the hidden field for submission, and its name is
            // shown in the visible field.
            Bank bank = (Bank) data.getSerializableExtra("bank");
            tvBankCode.setText(bank.getCode());
            etSelectBank.setText(bank.getName());
        }
    }

    @Click(R.id.btn_opera)
    void operaClick() {
        // Identity number and mobile come from the member when it already has them, otherwise from
        // the inputs just validated.
        if (valid()) {
            alteringAgent = new AlteringAgent();
            if (StringUtils.isBlank(memberModel.getIdentityNo())) {
                alteringAgent.setIdentityNo(etIdentityNo.getText().toString());
            } else {
                alteringAgent.setIdentityNo(memberModel.getIdentityNo());
            }
            if (StringUtils.isBlank(memberModel.getMobilePhone())) {
                alteringAgent.setMobilePhone(etMobile.getText().toString());
            } else {
                alteringAgent.setMobilePhone(memberModel.getMobilePhone());
            }
            alteringAgent.setFullName(etRealName.getText().toString());
            alteringAgent.setBankRegion(tvLocationCode.getText().toString());
            alteringAgent.setBankCode(tvBankCode.getText().toString());
            alteringAgent.setBankAccountNo(etBankAccountNo.getText().toString());
            // Members go on to SMS verification; non-members submit with the code details passed
            // into this activity.
            if (isMember) {
                next();
            } else {
                alteringAgent.setVerifyCodeId(verifyCodeId);
                alteringAgent.setVerifyCode(verifyCode);
                submit();
            }
        }
    }

    /**
     * Checks the fields in a fixed order, shows a toast for only the first problem and returns
     * false. Identity number and mobile are checked only while their input layouts are visible.
     * For example, a member with a stored identity number has editIdentityNo_layout hidden, so a
     * blank etIdentityNo passes. Region and bank are checked through their visible names, which
     * the result handlers set together with the codes.
     */
    private boolean valid() {
        boolean ret = false;
        String mobile = etMobile.getText().toString();
        String idCard = etIdentityNo.getText().toString();
        String bankNo = etBankAccountNo.getText().toString();
        if (StringUtils.isBlank(etRealName.getText().toString())) {
            UIHelper.ToastMessage(this, "真实姓名不能为空");
        } else if (editIdentityNo_layout.getVisibility() == View.VISIBLE && StringUtils.isBlank(idCard)) {
            UIHelper.ToastMessage(this, "身份证号不能为空");

        } else if (editIdentityNo_layout.getVisibility() == View.VISIBLE && !Utils.isIdCard(idCard)) {
            UIHelper.ToastMessage(this, "身份证号输入格式不正确");

        } else if (StringUtils.isBlank(etLocation.getText().toString())) {
            UIHelper.ToastMessage(this, "开户行所在地不能为空");

        } else if (StringUtils.isBlank(etSelectBank.getText().toString())) {
            UIHelper.ToastMessage(this, "请选择银行");

        } else if (StringUtils.isBlank(bankNo)) {
            UIHelper.ToastMessage(this, "银行卡号不能为空");

        } else if (!Utils.isBankCode(bankNo)) {
            UIHelper.ToastMessage(this, "银行卡号输入格式不正确");

        } else if (editMobile_layout.getVisibility() == View.VISIBLE && StringUtils.isBlank(mobile)) {
            UIHelper.ToastMessage(this, "手机号码不能为空");

        } else if (editMobile_layout.getVisibility() == View.VISIBLE && !Utils.isMobileNumber(mobile)) {
            UIHelper.ToastMessage(this, R.string.register_mob_alert);

        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * Asks the server to send a code to the agent's mobile. The returned id is stored on
     * alteringAgent before the validation screen opens with the agent and product. A failure shows
     * the server's error text.
     */
    private void next() {
        agentService.sendCode(new QueryParameter(alteringAgent.getMobilePhone()), new AbstractCallBack<Long>() {
            @Override
            public void error(MyNetWorkError myNetWorkError) {
                UIHelper.ToastMessage(LetterRegisterActivity.this, myNetWorkError.errorStr);
            }

            @Override
            public void successful(Long verifyId, Response response) {
                alteringAgent.setVerifyCodeId(verifyId);
                UIHelper.showRegisterValidLetter(LetterRegisterActivity.this, alteringAgent, productModel);
            }
        });
    }

    /**
     * Sends the whole AlteringAgent to applyAgent. A non-null result is attached to the shared
     * member model, and when a product was passed in, that product's agent detail screen opens
     * with 2. A null result changes nothing.
     */
    private void submit() {
        agentService.applyAgent(new QueryParameter(alteringAgent), new AbstractCallBack<AgentModel>() {
            @Override
            public void error(MyNetWorkError myNetWorkError) {
                UIHelper.ToastMessage(LetterRegisterActivity.this, myNetWorkError.errorStr);
            }

            @Override
            public void successful(AgentModel resultModel, Response response) {
                if (resultModel != null) {
                    memberModel.setAgent(resultModel);
                    if (productModel != null) {
                        UIHelper.showProductDetailAgent(LetterRegisterActivity.this, productModel.getId(), 2);
                    }
                }
            }
        });
    }

    /**
     * Finishes the screen and also passes this activity to killActivity on the application's
     * manager.
     */
    @Click(R.id.header_back)
    void backClick() {
        finish();
        application.getAppManager().killActivity(this);
    }
}
