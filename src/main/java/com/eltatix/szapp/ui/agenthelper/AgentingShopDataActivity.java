/*
 * Shows one represented shop's statistics and lets the agent give up representing it. The shop id
 * arrives as an intent extra and is sent with both the stats request and the delete request. A
 * successful stats response is drawn by initView and kept in shopStat. The delete dialog later
 * reads shopStat to choose its wording. A confirmed delete sets RESULT_CANCELED and finishes,
 * which makes the calling list reload.
 */
package com.eltatix.szapp.ui.agenthelper;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.annotation.UiThread;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.enums.ShopStatusFlag;
import com.eltatix.szapp.model.AgentedShopStat;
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
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

@EActivity(R.layout.agenting_shop_data)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class AgentingShopDataActivity extends BaseActivity {

    @ViewById(R.id.header_title)
    TextView tvTitle;
    @ViewById(R.id.header_right_icon)
    ImageView btnDel;
    @ViewById(R.id.agent_data)
    TextView agentData;
    @ViewById(R.id.return_rate)
    TextView returnRate;
    @ViewById(R.id.sell_quantity)
    TextView sellQuantity;
    @ViewById(R.id.been_agent_cost)
    TextView beenAgentCost;
    @ViewById(R.id.return_rate_cl)
    TextView returnRateCl;
    @ViewById(R.id.sell_quantity_cl)
    TextView sellQuantityCl;
    @ViewById(R.id.been_agent_cost_cl)
    TextView beenAgentCostCl;
    @StringRes(R.string.refund)
    String refund;

    private AgentHelperService agentHelperService;
    @AfterInject
    void afterInject(){
        agentHelperService= CcmallClient.createService(AgentHelperService.class);
    }

    /**
     * Shop to show and delete. Without this extra it stays 0, and that value is what both requests
     * send.
     */
    @Extra
    int shopId;

    /**
     * Null until the stats request succeeds; del() treats null the same as a shop that is not
     * deleted.
     */
    AgentedShopStat shopStat;
    @AfterViews
    void afterViews() {
        tvTitle.setText(R.string.agent_helper_agent_data);
        // The header icon is switched to the bin drawable and made visible for this screen.
        btnDel.setBackgroundResource(R.drawable.bins_icon);
        btnDel.setVisibility(View.VISIBLE);
      initData();
    }
    @UiThread
    private void initView(AgentedShopStat agentedShopStat) {
        Log.e("initview",String.valueOf(agentedShopStat));
        if(agentedShopStat !=null){
        // Overall figures fill the first three fields and the latest figures fill the _cl fields.
        // Rates are set as text directly; counts and commissions go through String.valueOf.
        agentData.setText(StringUtils.toYMDDate(agentedShopStat.getAgencyDate()));
        returnRate.setText(agentedShopStat.getRefundRate());
        sellQuantity.setText(String.valueOf(agentedShopStat.getSaleNum()));
        beenAgentCost.setText(String.valueOf(agentedShopStat.getAgentCommission()));
        returnRateCl.setText(agentedShopStat.getLatestRefundRate());
        sellQuantityCl.setText(String.valueOf(agentedShopStat.getLatestSaleNum()));
        beenAgentCostCl.setText(String.valueOf(agentedShopStat.getLatestAgentCommission()));
        }
    }

   @Background
    void initData() {
        agentHelperService.getAgentedShopStat(new QueryParameter(shopId), new AbstractCallBack<AgentedShopStat>() {
            @Override
            public void successful(AgentedShopStat agentedShopStat, Response response) {
                // The same response is drawn and kept, so the delete dialog can pick its wording
                // from it.
                initView(agentedShopStat);
                shopStat=agentedShopStat;
            }

            @Override
            public void error(MyNetWorkError err) {
                // A failed stats request leaves the fields unfilled and shopStat null, so the
                // dialog later uses its default text.
                UIHelper.ToastMessage(AgentingShopDataActivity.this,err.toString());
            }
        });
    }
    @Click(R.id.del)
    void del(){
    final AlertDialog alertDialog;
       // The dialog is shown before its window content is replaced; AlertDialog builds its own
       // content when first shown and would otherwise overwrite the custom layout.
       alertDialog = new AlertDialog.Builder(this).create();
    alertDialog.show();
    Window window = alertDialog.getWindow();
    window.setContentView(R.layout.agent_helper_del_dialog_view);
    Button btnTrue =(Button) window.findViewById(R.id.btn_true);
    TextView txt = (TextView) window.findViewById(R.id.txt);
    // A loaded stat with status DELETED uses agent_helper_dialog_txt_b. Any other status, or stats
    // not yet loaded, uses agent_helper_dialog_txt.
    txt.setText(shopStat!=null&&shopStat.getStatusFlag()==ShopStatusFlag.DELETED?R.string.agent_helper_dialog_txt_b:R.string.agent_helper_dialog_txt);
   btnTrue.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each confirm tap sends a new delete request with the same shop id, and the dialog
            // stays open until one succeeds.
            agentHelperService.deleteShopAgency(new QueryParameter(shopId), new AbstractCallBack<Object>() {
                @Override
                public void successful(Object o, Response response) {
                   UIHelper.ToastMessage(AgentingShopDataActivity.this,"成功放弃店铺代言");
                    Intent intent =new Intent();
                    // RESULT_CANCELED is the value the shop list screen checks before reloading,
                    // so the removed shop drops out of that list.
                    setResult(RESULT_CANCELED,intent);
                    alertDialog.dismiss();
                    back();
                }
                @Override
                public void error(MyNetWorkError err) {
                    // On failure the dialog stays open, so the user can confirm again or cancel.
                    UIHelper.ToastMessage(AgentingShopDataActivity.this,err.errorStr);
                }
            });

        }
     });
        Button btnFalse =(Button) window.findViewById(R.id.btn_false);
    btnFalse.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            alertDialog.dismiss();
        }
    });
    }

    @Click(R.id.btn_title_left)
    void back() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both paths call finish without setting a result, which Android reports to the caller as
        // RESULT_CANCELED.
        back();
    }
}
