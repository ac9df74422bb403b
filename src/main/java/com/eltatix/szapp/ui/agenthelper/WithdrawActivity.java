/*
 * Withdrawal amount screen. It shows the bound bank and the last four digits of the card from the
 * AgentHelperModel extra, prefills the full withdrawable amount, and checks the entered sum before
 * continuing. submit checks the text locally for a number of at least 50. loadWithdraw then
 * fetches the account again and moves on to the SMS step only when the sum does not exceed the
 * current withdrawable amount. One progressDialog field is shared by submit, the network callbacks
 * and onDestroy.
 */
package com.eltatix.szapp.ui.agenthelper;

import android.app.ProgressDialog;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.eltatix.szapp.util.Utils;

import java.math.BigDecimal;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

/***
 * 提现
 * 
 */
@EActivity(R.layout.withdraw)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class WithdrawActivity extends BaseActivity {

	@ViewById(R.id.header_title)
	TextView tvTitle;
	@Extra
	AgentHelperModel model;
	@ViewById(R.id.bank_select)
	RelativeLayout bankSelect;
	@ViewById(R.id.bank_icon)
	ImageView bankIcon;
	@ViewById(R.id.bank_name)
	TextView bankName;
	@ViewById(R.id.last_4_code)
	TextView last4Code;
	@ViewById(R.id.withdrawal_sum)
	EditText withdrawalSum;
	@ViewById(R.id.withdrawal_wifi_tip)
	TextView withdrawalWifiTip;
	@ViewById(R.id.submit)
	Button submit;
	private AgentHelperService agentHelperService;
	private ProgressDialog progressDialog;

	@AfterInject
	void afterInject(){
		agentHelperService = CcmallClient.createService(AgentHelperService.class);
	}
	@AfterViews
	void afterViews() {
		tvTitle.setText(R.string.agent_helper_home_withdrawal_title);
		// The notice is shown only on Wi-Fi; otherwise the view keeps the visibility set in its
		// layout.
		if (Utils.isWifi(this)) {
			withdrawalWifiTip.setText(R.string.agent_helper_on_wifi);
			withdrawalWifiTip.setVisibility(View.VISIBLE);
			withdrawalWifiTip.setPadding(20, 20, 20, 20);
		}
		initView();
	}

	/**
	 * This is the support-library marker, not the AndroidAnnotations one, so the method runs
	 * directly when afterViews calls it.
	 */
	@UiThread
	private void initView() {
		withdrawalSum.setText(model.getWithdrawableAmount().toString());
		bankIcon.setBackgroundResource(StringUtils.getbankImage(model.getBankCode()));
		bankName.setText(StringUtils.getbankNameString(model.getBankCode()));
		// Takes the last four characters, so the account number must have at least four. For
		// "12345678" this shows "尾号 5678".
		last4Code.setText("尾号 "+model.getBankAccountNo().
				substring(model.getBankAccountNo().length()-4, 
				model.getBankAccountNo().length()));
	}

	// 提交提现
	@Click(R.id.submit)
	void submit() {
		// A new dialog is created per tap. Each branch below either dismisses it or leaves it to
		// loadWithdraw.
		progressDialog=new ProgressDialog(this);
		progressDialog.show();
		if(withdrawalSum.getText().length() > 0){
			BigDecimal withdrawal;
			try {
				// Text that is not a number, such as "abc", throws NumberFormatException. The
				// catch dismisses the dialog and shows the sum hint.
				withdrawal = new BigDecimal(withdrawalSum.getText().toString()).setScale(10, BigDecimal.ROUND_HALF_UP);
			} catch (NumberFormatException e) {
				progressDialog.dismiss();
				UIHelper.ToastMessage(this, R.string.agent_helper_withdrawal_sum_tip2);
				return;
			}
			BigDecimal bd = new BigDecimal(50).setScale(2, BigDecimal.ROUND_HALF_UP);
			// Minimum of 50: "49.99" is rejected, while "50" compares equal and passes on to
			// loadWithdraw, which then owns dismissing the dialog.
			if (withdrawal.compareTo(bd) == -1){
				UIHelper.ToastMessage(this, R.string.agent_helper_withdrawal_sum_tip);
				progressDialog.dismiss();
			}else{
				loadWithdraw();
			}
		}else{
			progressDialog.dismiss();
			UIHelper.ToastMessage(this, R.string.agent_helper_withdrawal_sum_tip2);
		}
	}
	@Background
	void loadWithdraw() {
		agentHelperService.getBankAccount(new QueryParameter(),
							new AbstractCallBack<AgentHelperModel>() {

								@Override
								public void successful(AgentHelperModel result,
										Response response) {
									progressDialog.dismiss();
									// The text is parsed again and rounded half up to two places,
									// so "100.005" becomes 100.01. That rounded value is compared
									// with the fresh amount and is what the SMS screen receives.
									BigDecimal bd = new BigDecimal(withdrawalSum.getText().toString()).setScale(2, BigDecimal.ROUND_HALF_UP);
									if (bd.compareTo(result.getWithdrawableAmount()) == 1)
										UIHelper.ToastMessage(WithdrawActivity.this, R.string.agent_helper_withdrawal_fail_tip4);
									else
										UIHelper.showWithdrawSmsActivity(WithdrawActivity.this,bd);
								}
								@Override
								public void error(MyNetWorkError error) {
									progressDialog.dismiss();
									UIHelper.ToastMessage(WithdrawActivity.this, error.errorStr);
								}
							});
	}
	@Override
	protected void onDestroy() {
		// Dismissed here so the dialog does not outlive the activity. The field is null until the
		// first submit.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	@Click(R.id.back)
	void back() {
		this.finish();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
}
