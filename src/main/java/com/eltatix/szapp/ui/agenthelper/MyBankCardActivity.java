/*
 * Shows the user's bank card, or a prompt to add one, and opens the add card screen from either
 * state. afterViews shows a progress dialog and calls loadBankInfo. Both callbacks dismiss the
 * dialog, and on success initView picks which layout to show. Both click targets open the add card
 * screen for a result under BANK_CARD_ACTIVITY, and only RESULT_OK reloads the card.
 */
package com.eltatix.szapp.ui.agenthelper;

import android.app.ProgressDialog;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.AgentHelperModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentHelperService;
import com.eltatix.szapp.service.CcmallClient;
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
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.my_bank_card)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class MyBankCardActivity extends BaseActivity {
    /**
     * Request code shared by both add card launches and matched by onBankCardResult.
     */
    public static final int BANK_CARD_ACTIVITY = 1;

    @ViewById(R.id.header_title)
            TextView tv_title;
    @ViewById(R.id.no_bank_card)
            LinearLayout noBankCard;
    @ViewById(R.id.bank_list)
            LinearLayout bankList;
    @ViewById(R.id.bank_icon)
            ImageView bankIcon;
    @ViewById(R.id.bank_name)
            TextView bankName;
    @ViewById(R.id.last_4_code)
            TextView last4Code;

    @ViewById(R.id.mylistview)
            ListView LvAgentShop;
    private AgentHelperService agentHelperService;
    ProgressDialog progressDialog;

    @AfterInject
    void afterInject(){
        agentHelperService= CcmallClient.createService(AgentHelperService.class);
    }
    @OnActivityResult(BANK_CARD_ACTIVITY)
    void onBankCardResult(int result) {
        // Any other result keeps the current display. The reload does not show the progress dialog
        // again.
        if (result == RESULT_OK) {
         loadBankInfo();
        }
    }

    @AfterViews
    void afterViews() {
        progressDialog= new ProgressDialog(this);
        progressDialog.show();
        tv_title.setText(R.string.agent_helper_my_bank_card_title);
        loadBankInfo();
    }
    @UiThread
    void initView(AgentHelperModel model) {
        // A null account number is the only test for whether a card exists.
        if (model.getBankAccountNo() != null) {
            bankIcon.setBackgroundResource(StringUtils.getbankImage(model.getBankCode()));
            bankName.setText(StringUtils.getbankNameString(model.getBankCode()));
            // Keeps the last four characters. For example, 1234567890123456 has length 16, so
            // substring(12, 16) gives 3456.
            last4Code.setText("尾号 " + model.getBankAccountNo().substring(model.getBankAccountNo().length()-4,model.getBankAccountNo().length()));
            bankList.setVisibility(View.VISIBLE);
            noBankCard.setVisibility(View.GONE);
        } else {
            // Only the prompt is revealed here; bankList keeps whatever visibility it already had.
            noBankCard.setVisibility(View.VISIBLE);
        }
    }

    @Background
    void loadBankInfo() {
        agentHelperService.getBankAccount(new QueryParameter(), new AbstractCallBack<AgentHelperModel>() {
            @Override
            public void successful(AgentHelperModel agentHelperModel, Response response) {
                progressDialog.dismiss();
                initView(agentHelperModel);
            }

            @Override
            public void error(MyNetWorkError err) {
                progressDialog.dismiss();
                UIHelper.ToastMessage(MyBankCardActivity.this,err.errorStr);
            }
        });
    }

    @Click(R.id.no_bank_card)
    void clickNoBankCard() {
        // The add card screen gets 0 from here and 2 from bankItemClick; both launches come back
        // through onBankCardResult.
        UIHelper.showAddBankCardActivityForResult(this, 0,BANK_CARD_ACTIVITY );
    }

    @Click(R.id.btn_title_left)
    void back() {
       finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both back paths end in finish() with no result set.
        back();
    }
    @Click(R.id.bank_item)
    void bankItemClick(){
        UIHelper.showAddBankCardActivityForResult(this, 2,BANK_CARD_ACTIVITY );
    }
}
