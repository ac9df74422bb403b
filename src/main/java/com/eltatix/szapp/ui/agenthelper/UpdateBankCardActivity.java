/*
 * Collects a payee's name, ID number, bank card, bank, opening region and branch address, and
 * saves them to the server as the agent's bank account. The int extra tag selects the mode. With
 * 1, name and ID are prefilled from the logged-in member and the flow moves on to withdrawal after
 * saving. With 2, the stored account is loaded first and every field is prefilled. With any other
 * value, the activity returns RESULT_OK after saving. Bank and region are chosen in child
 * activities whose results arrive in onBankResult and onRegionResult. The fields identityNo,
 * fullName, regionCode and bankCode carry those picks and the loaded values into submit, which
 * builds an AlteringAgent and hands it to updateBankAccount.
 */
package com.eltatix.szapp.ui.agenthelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.AgentHelperModel;
import com.eltatix.szapp.model.MemberModel;
import com.eltatix.szapp.model.Region;
import com.eltatix.szapp.model.altering.AlteringAgent;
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
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.add_bank_card)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class UpdateBankCardActivity extends BaseActivity {

	@ViewById(R.id.header_title)
	TextView tvTitle;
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
	@ViewById(R.id.open_region)
	TextView openRegion;
	@ViewById(R.id.select_bank_tip)
	TextView selectBankTip;
	@ViewById(R.id.withdrawal_tip)
	TextView withdrawalTip;
	@ViewById(R.id.submit)
	Button submit;
	@App
	BaseApplication application;
	@Extra
	int tag;
	private String fullName;
	private String identityNo;
	/**
	 * Region code sent to the server. It is set from the loaded account or from the region picker,
	 * while openRegion shows only its text.
	 */
	private String regionCode;
	AgentHelperModel agentHelperModel;
	/**
	 * Request code for the bank picker, matched by the annotation on onBankResult. The region
	 * picker uses 1.
	 */
	private static final int BANKRESULTCODE = 2;
	/**
	 * Bank code sent on submit, set from the loaded account or from the picker's "bankcode" extra.
	 */
	private String bankCode;
	private AgentHelperService	agentHelperService;
	private AlteringAgent alteringAgent;
	@AfterInject
	void afterInject() {
		agentHelperService = CcmallClient.createService(AgentHelperService.class);
	}
	@AfterViews
	void afterViews() {
		// Created here so that loadBankInfo's callbacks and submit all show and dismiss the same
		// dialog.
		progressDialog=new ProgressDialog(this);
		MemberModel memberModel=application.getMemberModel();
		if (tag==1) {
			withdrawalTip.setVisibility(View.VISIBLE);
			submit.setText(R.string.next);
			
			// Name and ID are prefilled and locked only when the member has both. Otherwise the
			// user types them and identityNo stays null, so submit validates and sends the typed
			// ID.
			if(memberModel.getIdentityNo()!=null&&memberModel.getFullname()!=null){
				
				identityNo=memberModel.getIdentityNo();
				fullName=memberModel.getFullname();
				trueName.setText(fullName);
				idCard.setText(StringUtils.getHiddenIdentityNo(identityNo));
				idCard.setEnabled(false);
				trueName.setEnabled(false);
			}
		}else {
			submit.setText(R.string.finish);
		}
		
		tvTitle.setText(tag==2?R.string.agent_helper_bank_update_card_title:R.string.agent_helper_bank_card_title);
		if (tag==2) {
			progressDialog.show();
			loadBankInfo();
		}
	}
	@Background
	void loadBankInfo() {
		agentHelperService.getBankAccount(new QueryParameter(),
				new AbstractCallBack<AgentHelperModel>() {

					@Override
					public void successful(AgentHelperModel result,
							Response response) {
						agentHelperModel=result;
						progressDialog.dismiss();
						initBankInfo(result);
					}
					@Override
					public void error(MyNetWorkError error) {
						progressDialog.dismiss();
						UIHelper.ToastMessage(UpdateBankCardActivity.this, error.errorStr);
					}
				});
	}
	@UiThread
	void initBankInfo(AgentHelperModel model) {
		// The real ID is kept in identityNo because the field shows only the hidden form. submit
		// sends identityNo and skips the format check whenever it is set.
		identityNo=model.getIdentityNo();
		fullName=model.getFullName();
		trueName.setText(model.getFullName());
		idCard.setText(StringUtils.getHiddenIdentityNo(model.getIdentityNo()));
		idCard.setEnabled(false);
		trueName.setEnabled(false);
		bankCardCode.setText(model.getBankAccountNo());
		bankCode=model.getBankCode();
		bankName.setText(StringUtils.getbankNameString(model.getBankCode()));
		// Clearing the prompt text leaves the bank logo, set as the background, as the only
		// content of the tip view.
		selectBankTip.setText("");
		selectBankTip.setBackgroundResource(StringUtils.getbankImage(model.getBankCode()));
		// With no stored region, regionCode keeps its value and the label is emptied, so submit
		// will ask the user to pick a region.
		if (model.getBankRegion()!=null) {
			regionCode=model.getBankRegion();
			openRegion.setText(""+Region.getRegionText(model.getBankRegion()));
		}else {
			openRegion.setText("");
		}
		
		address.setText(model.getBankBranchName());

	}
	@Click(R.id.open_region)
	void regionClick(){
		UIHelper.showRegion(this, 1);
	}
	/**
	 * Request code 1 matches the one passed to UIHelper.showRegion in regionClick. The picker
	 * returns the display name and the code under separate keys.
	 */
	@OnActivityResult(1)
	void onRegionResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			openRegion.setText(data.getStringExtra("regionName"));
			regionCode=data.getStringExtra("region");
		}
	}
	@Click(R.id.select_bank_tip)
	void toSelectBank(){
		UIHelper.showSelectBankActivity(this, BANKRESULTCODE);
	}
	@OnActivityResult(BANKRESULTCODE)
	void onBankResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			bankCode=data.getStringExtra("bankcode");
			bankName.setText(data.getStringExtra("bankName"));
			selectBankTip.setText("");
			// If the image extra is missing, the default 0 is passed, which removes the background
			// instead of setting a logo.
			selectBankTip.setBackgroundResource(data.getIntExtra("bankImage", 0));
		}
	}
	ProgressDialog progressDialog;

	@Click(R.id.submit)
	void submit() {
		// The checks run in display order and stop at the first failure, which shows a toast and
		// focuses that field. The request is built only after every check passes.
		if (TextUtils.isEmpty(trueName.getText())) {
			UIHelper.ToastMessage(this, "请填写真实姓名");
			trueName.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(idCard.getText())) {
			UIHelper.ToastMessage(this, "请填写身份证号");
			idCard.requestFocus();
			return;
		}
		
		// The ID format is checked only when identityNo is empty, that is, when the field holds
		// typed input rather than the hidden prefilled form.
		if (TextUtils.isEmpty(identityNo)&&!Utils.isIdCard(idCard.getText().toString().trim())) {
			UIHelper.ToastMessage(this, "身份证号填写错误");
			idCard.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(bankCardCode.getText())) {
			UIHelper.ToastMessage(this, "请填银行卡号");
			bankCardCode.requestFocus();
			return;
		}
		if (!Utils.isBankCode(bankCardCode.getText().toString().trim())) {
			UIHelper.ToastMessage(this, "银行卡号填写错误");
			bankCardCode.requestFocus();
			return;
		}
		
		// bankName and openRegion are filled only by the pickers or the loaded account, so an
		// empty label means nothing was chosen.
		if (TextUtils.isEmpty(bankName.getText())) {
			UIHelper.ToastMessage(this, "请选择银行");
			bankName.requestFocus();
			return;
		}
		
		if (TextUtils.isEmpty(openRegion.getText())) {
			UIHelper.ToastMessage(this, "请选择开户地区");
			openRegion.requestFocus();
			return;
		}
		
		if (TextUtils.isEmpty(address.getText())) {
			UIHelper.ToastMessage(this, "请填写开户地址");
			address.requestFocus();
			return;
		}

		alteringAgent = new AlteringAgent();
		alteringAgent.setFullName(trueName.getText().toString());
		// A stored identityNo takes priority over the field text, which would otherwise be the
		// hidden form.
		if (TextUtils.isEmpty(identityNo))
			alteringAgent.setIdentityNo(idCard.getText().toString());
		else 
			alteringAgent.setIdentityNo(identityNo);
		alteringAgent.setBankAccountNo(bankCardCode.getText().toString());
		alteringAgent.setBankCode(bankCode);
		alteringAgent.setBankRegion(regionCode);
		alteringAgent.setBankBranchName(address.getText().toString());
		progressDialog.show();
		updateBankAccount();
	}
	
	@Background
	void updateBankAccount() {
		agentHelperService.updateBankAccount(new QueryParameter(alteringAgent),
				new AbstractCallBack<Object>() {

					@Override
					public void successful(Object result, Response response) {
						goTo();
						progressDialog.dismiss();
						UIHelper.ToastMessage(UpdateBankCardActivity.this, "绑定银行卡成功");
					}
					@Override
					public void error(MyNetWorkError error) {
						progressDialog.dismiss();
						UIHelper.ToastMessage(UpdateBankCardActivity.this, "绑定银行卡出错，请从新绑定");
						UIHelper.showMyBankCardActivity(UpdateBankCardActivity.this);
					}
				});
	}
	@Background
	void goTo() {
		if (tag==1) {
			agentHelperService.getBankAccount(new QueryParameter(),
					new AbstractCallBack<AgentHelperModel>() {

						@Override
						public void successful(AgentHelperModel result,
								Response response) {
							BigDecimal bd = new BigDecimal("50").setScale(2, BigDecimal.ROUND_HALF_UP);
							if (bd.compareTo(result.getWithdrawableAmount()) == -1)
								UIHelper.showWithdrawActivity(UpdateBankCardActivity.this, result);
							else
								UIHelper.showWithdrawResultsActivity(UpdateBankCardActivity.this, false);
						}
						@Override
						public void error(MyNetWorkError error) {
							UIHelper.ToastMessage(UpdateBankCardActivity.this, error.errorStr);
						}
					});
		}else {
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			back();
		}
		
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
