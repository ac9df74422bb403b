/*
 * Shows the agent's income summary and links to the withdrawal, bank card, represented shops and
 * help screens. Setup in afterViews runs after view binding and again from onResume. It sets the
 * header and asks AgentService whether the user is an agent, which decides which of two layouts to
 * reveal. It then resets the progress dialog and fetches the summary through AgentHelperService,
 * storing the result in agentHelperModel for initView to draw. The withdrawal button shows the
 * progress dialog before a bank account request, and that request's callbacks hide it again, so
 * the dialog must exist before any click.
 */
package com.eltatix.szapp.ui.agenthelper;

import android.app.ProgressDialog;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.AgentHelperModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentHelperService;
import com.eltatix.szapp.service.AgentService;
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
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.agent_helper_home)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class AgentHelperHomeActivity extends BaseActivity {

    @ViewById(R.id.header_title)
    TextView tvTitle;

    @ViewById(R.id.btn_title_right)
    Button btnTitleRight;
    @ViewById(R.id.unsettledIncome)
    TextView tvUnsettledIncome;
    @ViewById(R.id.history_income)
    TextView historyIncome;
    @ViewById(R.id.withdrawal_number)
    TextView withdrawalNumber;
    @ViewById(R.id.code)
    TextView code;
    @ViewById(R.id.mobile_phone)
    TextView mobilePhone;
    @ViewById(R.id.ll_home_listview)
    LinearLayout llHomeListview;
    @ViewById(R.id.ll_no_agent)
    LinearLayout llNoAgent;
    @ViewById(R.id.level)
    ImageView level;

    private AgentService agentService;

    private AgentHelperService agentHelperService;
    /**
     * Last summary returned by the server. It stays null until the first successful summary call,
     * and initView draws nothing while it is null.
     */
    private AgentHelperModel agentHelperModel;

    /**
     * Created in afterViews and shown only for the withdrawal check; the bank account callbacks
     * hide it.
     */
    private ProgressDialog progressDialog;
    /**
     * Both services are created here, before afterViews runs, so every request below can use them.
     */
    @AfterInject
    void afterInject() {
        agentHelperService = CcmallClient.createService(AgentHelperService.class);
        agentService = CcmallClient.createService(AgentService.class);
    }

    @AfterViews
    void afterViews() {
        tvTitle.setText(R.string.agent_helper);
        btnTitleRight.setText(R.string.agent_helper_help);
        btnTitleRight.setVisibility(View.VISIBLE);
        isAgentMan();
    // afterViews runs again on every resume, so any earlier dialog is dismissed before being
    // replaced; clickgoWithdrawal then shows the new one.
    if(progressDialog!=null) progressDialog.dismiss();
    progressDialog=new ProgressDialog(this);
        // Because this runs on each resume, the amounts are refreshed after the user comes back
        // from the withdrawal or bank card screens.
        initData();
    }
    @UiThread
    private void initView() {
        if(agentHelperModel !=null){
            // The amounts are shown as their toString text, with no extra formatting applied here.
            tvUnsettledIncome.setText(agentHelperModel.getUnsettledIncome().toString());
            historyIncome.setText(agentHelperModel.getEarnedIncome().toString());
            withdrawalNumber.setText(agentHelperModel.getWithdrawableAmount().toString());
            code.setText(agentHelperModel.getAgentNo());
            mobilePhone.setText(Utils.hiddenMobileMiddleNumber(agentHelperModel.getMobilePhone()));
            // A level icon count of 1, 2 or 3 picks p1, p2 or p3. Any other count, such as 0 or 4,
            // falls back to p1.
            switch (agentHelperModel.getLevelIconCount()){
                case 1: level.setImageResource(R.drawable.p1);
                        break;
                case 2: level.setImageResource(R.drawable.p2);
                        break;
                case 3: level.setImageResource(R.drawable.p3);
                        break;
                default: level.setImageResource(R.drawable.p1);
                        break;
            }


        }
    }
    @Background
    void initData() {
    // The summary request sends an empty QueryParameter. On success the model is stored first,
    // because initView reads the field rather than taking an argument.
    agentHelperService.summary(new QueryParameter(), new AbstractCallBack<AgentHelperModel>() {
        @Override
        public void successful(AgentHelperModel agentHelperModel, Response response) {
            AgentHelperHomeActivity.this.agentHelperModel=agentHelperModel;
            initView();
        }

        @Override
        public void error(MyNetWorkError err) {
            // On failure the previously drawn values stay on screen and only the error text is
            // shown.
            UIHelper.ToastMessage(AgentHelperHomeActivity.this,err.errorStr);
        }
    });

    }

    @Click(R.id.go_withdrawal)
    void clickgoWithdrawal() {
        // The dialog is shown before the request starts and stays up until either callback hides
        // it.
        progressDialog.show();
        getBankAccount();
    }
    @Background
    void getBankAccount(){
        agentHelperService.getBankAccount(new QueryParameter(), new AbstractCallBack<AgentHelperModel>() {
            @Override
            public void successful(AgentHelperModel agentHelperModel, Response response) {
                progressDialog.hide();
                // Withdrawal threshold of 50 at scale 2. compareTo returns -1 only when 50.00 is
                // below the withdrawable amount, so 80.00 passes. Exactly 50.00 (result 0) or
                // 30.00 (result 1) goes to the results screen with false.
                BigDecimal bigDecimal=new BigDecimal("50").setScale(2, BigDecimal.ROUND_HALF_UP);
                if(bigDecimal.compareTo(agentHelperModel.getWithdrawableAmount())==-1){
                    // When the amount passes but there is no bank account number, the add card
                    // screen opens with argument 1; otherwise the freshly fetched model is handed
                    // to the withdraw screen.
                    if(agentHelperModel.getBankAccountNo()==null){
                        UIHelper.showAddBankCardActivity(AgentHelperHomeActivity.this,1);
                    }else {
                        UIHelper.showWithdrawActivity(AgentHelperHomeActivity.this,agentHelperModel);
                    }
                }else {
                    UIHelper.showWithdrawResultsActivity(AgentHelperHomeActivity.this,false);
                }
            }

            @Override
            public void error(MyNetWorkError err) {
                    progressDialog.hide();
                    UIHelper.ToastMessage(AgentHelperHomeActivity.this, err.errorStr);
            }
        });
    }

    @Click(R.id.my_bank_card)
    void clickMyBankCard() {
        UIHelper.showMyBankCardActivity(this);
    }

    @Background
    void addAgent() {
    }

    @Click(R.id.agent_shop)
    void clickAgentShop() {
        UIHelper.showAgentingShopActivity(this);
    }

    @Click(R.id.btn_title_right)
    void clickHelpBtn() {
        UIHelper.showAgentHelpActivity(this);
    }
    @Click(R.id.btn_title_left)
    void back() {
        finish();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both the back key and the title back button end in finish().
        back();
    }
    @Click(R.id.btnsubmit)
    void setNoAgentSubmit(){
        UIHelper.showAgentIntroductionActivity(this);
    }

    @Background
    void isAgentMan(){
     // Only one of the two layouts is made visible. Agents get the income list; non-agents get the
     // layout whose submit button opens the introduction screen. Neither layout is hidden here, so
     // their starting visibility comes from the layout file.
     agentService.isAgent(new QueryParameter(), new AbstractCallBack<Boolean>() {
         @Override
         public void successful(Boolean aBoolean, Response response) {
             if(aBoolean){
                 llHomeListview.setVisibility(View.VISIBLE);
             }else {
                 llNoAgent.setVisibility(View.VISIBLE);
             }
         }

         @Override
         public void error(MyNetWorkError err) {
               UIHelper.ToastMessage(AgentHelperHomeActivity.this,err.errorStr);
         }
     });
    }
    /**
     * Reruns the whole afterViews setup, so both server requests repeat each time the screen
     * returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        afterViews();
    }
}
