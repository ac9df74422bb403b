/*
 * Collects a person's real name, ID number, bank card number, a bank chosen on a separate screen,
 * an opening region chosen on another screen and a branch address, then submits them as an
 * AlteringAgent. The region and bank pickers return through activity results with request codes 1
 * and 2; these fill the text fields and the bankCode field that submit reads. Submit checks each
 * field, shows the progress dialog and sends the update from a background method. On success, goTo
 * either opens the withdraw flow or the bank card list, depending on the tag extra, which also
 * sets the button label.
 */
package com.eltatix.szapp.ui.agenthelper;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.AgentHelperModel;
import com.eltatix.szapp.model.altering.AlteringAgent;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentHelperService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;

import java.math.BigDecimal;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.add_bank_card)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class AddBankCardActivity extends BaseActivity {

    @ViewById(R.id.true_name)
    EditText trueName;
    @ViewById(R.id.id_card)
    EditText idCard;
    @ViewById(R.id.bank_card_code)
    EditText bankCardCode;
    @ViewById(R.id.bank_name)
    TextView bankName;
    @ViewById(R.id.address)
    EditText address;
    @ViewById(R.id.submit)
    Button submit;
    @ViewById(R.id.header_title)
    TextView tvTitle;
    @ViewById(R.id.select_bank_tip)
    TextView selectBankTip;
    @ViewById(R.id.open_region)
    TextView openRegion;
    @ViewById(R.id.withdrawal_tip)
    TextView withdrawalTip;
    /**
     * Filled only from the bank selection result and sent as the bank code of the submitted
     * record.
     */
    private String bankCode;
    /**
     * Request code for the bank picker; onBankResult is keyed to the same constant, so both must
     * stay equal.
     */
    private static final int BANKRESULTCODE = 2;
    private AgentHelperService agentHelperService;
    private AlteringAgent alteringAgent;
    ProgressDialog progressDialog;
    /**
     * Value 1 means the caller is in the withdraw flow; any other value ends on the bank card
     * list.
     */
    @Extra
    int tag;

    @AfterInject
    void afterInject() {
        // Created after injection, so it is ready before any click handler can run.
        agentHelperService = CcmallClient.createService(AgentHelperService.class);
    }

    @AfterViews
    void afterViews() {
        progressDialog = new ProgressDialog(this);
        // In the withdraw flow, binding is only a step, so the button reads "next" and the
        // withdrawal tip is shown; otherwise it reads "finish".
        if (tag == 1) {
            withdrawalTip.setVisibility(View.VISIBLE);
            submit.setText(R.string.next);
        } else {
            submit.setText(R.string.finish);
        }
        tvTitle.setText(R.string.agent_helper_bank_card_title);
    }

    @Click(R.id.open_region)
    void regionClick() {
        // Request code 1 must match the @OnActivityResult(1) handler below.
        UIHelper.showRegion(this, 1);
    }

    @OnActivityResult(1)
    void onRegionResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only a confirmed pick replaces the text; a cancelled pick keeps the earlier region.
            openRegion.setText(data.getStringExtra("regionName"));
        }
    }

    @Click(R.id.bank_name)
    void toSelectBank() {
        UIHelper.showSelectBankActivity(this, BANKRESULTCODE);
    }


    @OnActivityResult(BANKRESULTCODE)
    void onBankResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            bankCode = data.getStringExtra("bankcode");
            bankName.setText(data.getStringExtra("bankName"));
            // The tip text is cleared and the bank's image becomes its background; a missing image
            // extra yields 0.
            selectBankTip.setText("");
            selectBankTip.setBackgroundResource(data.getIntExtra("bankImage", 0));
        }
    }

    @Click(R.id.submit)
    void submit() {
        // There is no early return, so every check runs. For example, an empty name and an empty
        // address give two toasts, and the address field ends up with focus because it asks last.
        boolean isOk = true;
        if (trueName.getText().toString().isEmpty()) {
            UIHelper.ToastMessage(this, "请填写真实姓名");
            trueName.requestFocus();
            isOk = false;
        }
        if (idCard.getText().toString().isEmpty()) {
            UIHelper.ToastMessage(this, "请填写身份证号");
            idCard.requestFocus();
            isOk = false;
        } else if (!Utils.isIdCard(idCard.getText().toString())) {
            UIHelper.ToastMessage(this, "身份证号填写错误");
            idCard.requestFocus();
            isOk = false;
        }
        if (bankCardCode.getText().toString().isEmpty()) {
            UIHelper.ToastMessage(this, "请填银行卡号");
            bankCardCode.requestFocus();
            isOk = false;
        } else if (!Utils.isBankCode(bankCardCode.getText().toString())) {
            UIHelper.ToastMessage(this, "银行卡号填写错误");
            bankCardCode.requestFocus();
            isOk = false;
        }
        if (bankName.getText().toString().isEmpty()) {
            UIHelper.ToastMessage(this, "请选择银行");
            bankName.requestFocus();
            isOk = false;
        }
        if (openRegion.getText().toString().isEmpty()) {
            UIHelper.ToastMessage(this, "请选择开户地区");
            openRegion.requestFocus();
            isOk = false;
        }
        if (address.getText().toString().isEmpty()) {
            UIHelper.ToastMessage(this, "请填写开户地址");
            address.requestFocus();
            isOk = false;
        }
        // The record is built only when every check has passed.
        if (isOk) {
            alteringAgent = new AlteringAgent();
            alteringAgent.setFullName(trueName.getText().toString());
            alteringAgent.setIdentityNo(idCard.getText().toString());
            alteringAgent.setBankAccountNo(bankCardCode.getText().toString());
            alteringAgent.setBankCode(bankCode);
            alteringAgent.setRegion(openRegion.getText().toString());
            alteringAgent.setBankBranchName(address.getText().toString());
            // The dialog is shown before the background call, and each callback outcome dismisses
            // it.
            progressDialog.show();
            updateBankAccount();
        }
    }

    @Background
    void updateBankAccount() {
        agentHelperService.updateBankAccount(new QueryParameter(alteringAgent), new AbstractCallBack<Object>() {
            @Override
            public void successful(Object object, Response response) {
                // goTo runs before the dialog is dismissed and the success toast appears.
                goTo();
                progressDialog.dismiss();
                UIHelper.ToastMessage(AddBankCardActivity.this, "绑定银行卡成功");

            }

            @Override
            public void error(MyNetWorkError error) {
                progressDialog.dismiss();
                UIHelper.ToastMessage(AddBankCardActivity.this, "绑定银行卡出错，请从新绑定");
                // After a failed bind, the user is still sent to the bank card list.
                UIHelper.showMyBankCardActivity(AddBankCardActivity.this);
            }
        });
    }

    @Background
    void goTo() {
        if (tag == 1) {
            agentHelperService.getBankAccount(new QueryParameter(), new AbstractCallBack<AgentHelperModel>() {
                @Override
                public void successful(AgentHelperModel model, Response response) {
                    // The threshold is 50.00. compareTo returning -1 means 50.00 is strictly less
                    // than the withdrawable amount: 50.01 opens the withdraw screen, while exactly
                    // 50.00 or less opens the results screen with false.
                    BigDecimal bd = (new BigDecimal("50")).setScale(2, BigDecimal.ROUND_HALF_UP); //四舍五入保留两位小数
                    if (bd.compareTo(model.getWithdrawableAmount()) == -1) {
                        UIHelper.showWithdrawActivity(AddBankCardActivity.this, model);
                    } else {
                        UIHelper.showWithdrawResultsActivity(AddBankCardActivity.this, false);
                    }
                }

                @Override
                public void error(MyNetWorkError error) {
                    // The server's error text is shown, and the user stays on this screen.
                    UIHelper.ToastMessage(AddBankCardActivity.this, error.errorStr);
                }
            });
        } else {
            // Outside the withdraw flow, a successful bind goes straight to the bank card list.
            UIHelper.showMyBankCardActivity(this);
        }
    }

    @Click(R.id.back)
    void back() {
        // The header back button closes the screen without submitting anything.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        back();
    }
}
