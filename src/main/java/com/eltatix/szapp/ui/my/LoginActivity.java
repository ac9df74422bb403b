/*
 * Collects a phone-number username and a password, checks both are non-blank, and signs in on a
 * background thread with the MD5 of the password plus the stored client number. On success the
 * member is stored in the application, cart count and official friends are loaded, and the app
 * either auto-matches phone contacts (same user as the saved username) or switches member. If the
 * screen was opened from a product, it moves on to the agent product detail or the registration
 * letter; otherwise it returns RESULT_OK. Cancel and the back key both return RESULT_CANCELED.
 */
package com.eltatix.szapp.ui.my;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.MemberModel;
import com.eltatix.szapp.model.ProductModel;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.LoginService;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.Md5Encrypter;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.util.Utils;
import com.eltatix.szapp.view.ClearEditText;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.activity_login)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class LoginActivity extends BaseActivity {

	/**
	 * Optional product passed in when login was started from a purchase; a non-null value changes
	 * where a successful login leads.
	 */
	@Extra
	ProductModel productModel;

	@App
	BaseApplication application;

	@ViewById(R.id.main_header_name)
	TextView title;

	/**
	 * 顶部左边按钮
	 */
	@ViewById(R.id.tv_main_header_left)
	TextView tv_left;

	@ViewById(R.id.username)
	ClearEditText usernameEt;

	@ViewById(R.id.password)
	ClearEditText passwordEt;

	@ViewById(R.id.passwordModeChk)
	CheckBox passwordModeChk;

	@ViewById(R.id.autoLoginChk)
	CheckBox autoLoginChk;

	@ViewById(R.id.loginBtn)
	Button loginBtn;

	ProgressDialog progressDialog;

	private LoginService loginService;
	/**
	 * Set in loginClick and read by login and its callback, so loginClick must assign them before
	 * login runs.
	 */
	private String name;
	private String pw;

	@AfterInject
	void afterInject() {
		loginService = CcmallClient.createService(LoginService.class);
	}

	@AfterViews
	void afterViews() {
		title.setText(R.string.login);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setText("取消");
		// Shown when the request starts and hidden in both success and error callbacks.
		progressDialog = new ProgressDialog(this);

		passwordModeChk
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton compoundButton,
							boolean isChecked) {
						if (isChecked) {
							// TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
							passwordEt.setInputType(145);
						} else {
							// TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD
							passwordEt.setInputType(129);
						}

						// Moves the cursor back to the end of the text after the input type
						// changes.
						passwordEt.setSelection(passwordEt.getText()
								.toString().length());
					}

				});

		// Prefills the last saved username so a returning user only types the password.
		String username = SharedPrefsUtil.getStringValue(LoginActivity.this,
				"username", "");
		if (!StringUtils.isBlank(username)) {
			usernameEt.setText(username);
		}

		// Restores the saved auto-login choice, defaulting to off.
		autoLoginChk.setChecked(SharedPrefsUtil.getBooleanValue(
				LoginActivity.this, "autoLogin", false));
	}

	@Click(R.id.loginBtn)
	void loginClick() {
		name = usernameEt.getText().toString();
		pw = passwordEt.getText().toString();

		// Username is checked before password, so only the first missing field is reported and
		// focused.
		if (StringUtils.isBlank(name)) {
			UIHelper.ToastMessage(this, R.string.login_username_hint);
			usernameEt.requestFocus();
		} else if (StringUtils.isBlank(pw)) {
			UIHelper.ToastMessage(this, R.string.register_password_hint);
			passwordEt.requestFocus();
		} else {
			progressDialog.show();
			login();
		}
	}

	@AfterTextChange(R.id.username)
	void userNameTextChange() {
		// Caps input at 11 characters, the length the toast gives for a phone number.
		if (usernameEt.getText().length() > 11) {
			usernameEt.setEnabled(false);
			UIHelper.ToastMessage(this, "手机号不能超过１１位");
			Log.e("userNameTextChange",
					String.valueOf(usernameEt.getText().length()));
			usernameEt.setEnabled(true);
			// Trims everything past index 11; for example, a 12-character entry loses its last
			// character and keeps 11.
			usernameEt.getText().delete(11, usernameEt.getText().length());

		}
	}

	@Background
	void login() {
		// The password is sent as an MD5 hash, never in plain text, together with the client
		// number saved under clientNo (empty if none).
		loginService.login(new QueryParameter(name, Md5Encrypter.md5(pw),
		// 手机客户标识
				SharedPrefsUtil.getStringValue(this, "clientNo", "")),
				new AbstractCallBack<MemberModel>() {

					@Override
					public void successful(MemberModel memberModel,
							Response response) {
						application.setMemberModel(memberModel);
						// 如果登录账号与本地保存的用户名相同
						boolean sameMember = name.equals(SharedPrefsUtil.getStringValue(
								LoginActivity.this, "username", ""));
						// The comparison above is taken before this call, which receives the new
						// name and hashed password.
						application.loginSuccess(name, Md5Encrypter.md5(pw));
						application.loadCartProductNum();
						// 加载官方好友
						application.findOfficalFriends();
						// Same account as the saved username gets phone-contact auto-matching; a
						// different account triggers a member switch.
						if (sameMember) {
							// 自动匹配好友
							application.autoMatchPhone();
						}
						// 否则切换会员
						else {
							application.toggleMember();
						}

						// 如果是从商品详情点击购买而跳转过来
						if (productModel != null) {
							// 如果是代言人,就到代言商品详情
							if (application.getIsAgent()) {
								// Agents go to the agent view of the product; the screen is not
								// finished here.
								UIHelper.showProductDetailAgent(
										LoginActivity.this,
										productModel.getId(), 2);
								// 不是代言人,就去注册函
							} else {
								UIHelper.showRegisterLetter(LoginActivity.this,
										true, productModel, null, null);
							}
						} else {
							// 返回登录结果
							Intent intent = new Intent();
							// Lets the caller see that login succeeded.
							setResult(RESULT_OK, intent);
							finish();
						}
						progressDialog.hide();
					}

					@Override
					public void error(MyNetWorkError myNetWorkError) {
						// Network errors are split by current connectivity: no connection shows
						// the network message, otherwise the server message.
						if (myNetWorkError.retrofitError.isNetworkError()) {
							if (!Utils
									.isNetwork(LoginActivity.this
											.getBaseContext())) {
								UIHelper.ToastMessage(LoginActivity.this,
										R.string.network_error);
							}else {
								UIHelper.ToastMessage(LoginActivity.this,
										R.string.server_error);
							}

						} else {
							// Non-network failures show the error text carried in the response.
							UIHelper.ToastMessage(LoginActivity.this,
									myNetWorkError.errorStr);
						}
						progressDialog.hide();
					}

				});
	}

	@Click(R.id.autoLoginLayout)
	void autoLoginClick() {
		// Lets a tap anywhere on the row toggle the checkbox; the choice is only shown here, not
		// saved.
		if (autoLoginChk.isChecked()) {
			autoLoginChk.setChecked(false);
		} else {
			autoLoginChk.setChecked(true);
		}
	}

	@Click(R.id.ll_register)
	void registerClick() {
		UIHelper.showRegisterMember(this);
	}

	@Click(R.id.forgotPasswordTxt)
	void forgotPasswordClick() {
		UIHelper.showForgotPassword(this);
	}

	@Click(R.id.tv_main_header_left)
	void backClick() {
		// 取消登录
		Intent intent = new Intent();
		// Tells the caller that login was cancelled.
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The hardware back key behaves like the cancel button, returning RESULT_CANCELED.
		backClick();
	}
}
