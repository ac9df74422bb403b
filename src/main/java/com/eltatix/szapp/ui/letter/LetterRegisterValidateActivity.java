/*
 * Second step of an agent application: it shows the member's mobile phone, counts down before a
 * verification SMS can be resent, and submits the typed code with the AlteringAgent extra.
 * onCreate takes memberModel from the application, afterInject builds both services, and
 * afterViews then fills the header and starts the countdown. The countdown runnable and mHandler
 * are shared by afterViews, reSendCode and onDestroy. A non-null applyAgent result updates the
 * cached member and, when a productModel extra was passed, opens that product's agent detail.
 */
package com.eltatix.szapp.ui.letter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.AgentModel;
import com.eltatix.szapp.model.MemberModel;
import com.eltatix.szapp.model.ProductModel;
import com.eltatix.szapp.model.altering.AlteringAgent;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MemberService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.activity_register_step2)
@WindowFeature( { Window.FEATURE_NO_TITLE })
public class LetterRegisterValidateActivity extends Activity {
	@App
	BaseApplication application;
	@ViewById(R.id.header_title)
	TextView title;
	@ViewById(R.id.mobPhone)
	TextView mobPhone;
	@ViewById(R.id.codeET)
	EditText codeET;
	@ViewById(R.id.timerBtn)
	Button timerBtn;
	private MemberModel memberModel;
	private AgentService agentService;
	private MemberService memberService;
	@Extra
	AlteringAgent alteringAgent;
	@Extra
	ProductModel productModel;

	// Seconds left before a resend is allowed; runnable decrements it and sets it back to 60 when
	// it reaches zero, so each new countdown starts full.
	private int countdown = 60;
	private Handler mHandler = new Handler();

	// Ticks once a second: starting from 60, the first tick shows 59, and the sixtieth tick
	// reaches 0, restores the resend label, enables the button and stops reposting, which ends the
	// loop.
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			countdown--;
			if (countdown == 0) {
				countdown = 60;
				timerBtn.setText(R.string.register_resend_code_btn);
				timerBtn.setEnabled(true);
			} else {
				timerBtn.setText(getResources().getString(
						R.string.register_resend_code, countdown));
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle svedInstaceState) {
		super.onCreate(svedInstaceState);
		// Registered with the app manager here and removed again in back(); memberModel is read
		// later by afterViews and finishRegister.
		application.getAppManager().addActivity(this);
		this.memberModel = application.getMemberModel();
	}

	@Override
	protected void onDestroy() {
		// Drops every pending tick so the runnable no longer touches timerBtn once the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@AfterInject
	void afterInject() {
		this.agentService = CcmallClient.createService(AgentService.class);
		this.memberService = CcmallClient.createService(MemberService.class);
	}

	@AfterViews
	void afterViews() {
		title.setText(R.string.letter_register_title);
		mobPhone.setText(memberModel.getMobilePhone());
		timerBtn.setText(getResources().getString(R.string.register_resend_code,
				countdown));
		// The first tick runs one second later, so the label reads 60 until then.
		mHandler.postDelayed(runnable, 1000);
	}

	@Click(R.id.timerBtn)
	void reSendCode() {
		// Disabling the button and restarting the ticks happen before the request, so the
		// countdown runs even when the resend fails.
		timerBtn.setEnabled(false);
		mHandler.postDelayed(runnable, 1000);
		this.memberService.resendSms(
				new QueryParameter(alteringAgent.getVerifyCodeId()),
				new AbstractCallBack<Object>() {
			@Override
			public void error(MyNetWorkError error) {
				UIHelper.ToastMessage(LetterRegisterValidateActivity.this,
						error.errorStr);
			}

			@Override
			public void successful(Object data, Response response) {
				timerBtn.setEnabled(false);
				// Removing before reposting keeps a single tick chain, since one was already
				// posted when the click was handled.
				mHandler.removeCallbacks(runnable);
				mHandler.postDelayed(runnable, 1000);
			}
		});
	}

	@Click(R.id.finishBtn)
	void finishRegister() {
		String code = codeET.getText().toString();
		// A blank code stops here with a prompt; nothing is sent and alteringAgent keeps whatever
		// code it held before.
		if (StringUtils.isBlank(code)) {
			UIHelper.ToastMessage(this, "请输入验证码！");
			codeET.requestFocus();
			return;
		} else {
			alteringAgent.setVerifyCode(code);
		}

		// The request pairs the member id with the agent data, including the code just set.
		agentService.applyAgent(new QueryParameter(
				memberModel.getId(), alteringAgent),
				new AbstractCallBack<AgentModel>() {
			@Override
			public void error(MyNetWorkError error) {
				UIHelper.ToastMessage(LetterRegisterValidateActivity.this,
						error.errorStr);
			}

			@Override
			public void successful(AgentModel resultModel, Response response) {
				// A null result changes nothing and shows no message.
				if (resultModel != null) {
					// Identity number and phone are copied from the submitted agent data so the
					// cached member matches what was sent.
					memberModel.setIdentityNo(alteringAgent.getIdentityNo());
					memberModel.setMobilePhone(alteringAgent.getMobilePhone());

					memberModel.setAgent(resultModel);
					if (productModel != null) {
						UIHelper.showProductDetailAgent(
								LetterRegisterValidateActivity.this,
								productModel.getId(), 2);
					}
				}
			}
		});
	}

	@Click(R.id.goBackBtn)
	void back() {
		// Undoes the addActivity done in onCreate before closing.
		application.getAppManager().killActivity(this);
		finish();
	}
}
