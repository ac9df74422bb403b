/*
 * Settings screen that shows and flips whether the agent number and the mobile phone are public.
 * afterInject creates the agent service, afterViews loads the current flags in the background, and
 * initView applies them on the UI thread. isNo and isPhone hold the local copy of each flag. Both
 * stay false until the load answers, and each click flips its flag only after the server accepts
 * the change.
 */
package com.eltatix.szapp.ui.letter;

import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AgentService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;

import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.letter_setting)
@WindowFeature( { Window.FEATURE_NO_TITLE })
public class LetterSettingActivity extends BaseActivity {

	@ViewById(R.id.letter_header_title)
	TextView ti_title;

	@ViewById(R.id.iv_setting_agent)
	ImageView iv_agent;
	@ViewById(R.id.iv_setting_phone)
	ImageView iv_phone;

	@App
	BaseApplication application;
	private AgentService agentService;

	// Local mirror of the server flags; each toggle request sends the current value and inverts it
	// only on success.
	private boolean isNo = false;
	private boolean isPhone = false;

	@AfterInject
	void afterInject() {
		agentService = CcmallClient.createService(AgentService.class);
	}

	@AfterViews
	void afterViews() {
		ti_title.setText("设置");
		loadPublicity();
	}

	@UiThread
	void initView(Map<String, Boolean> resultMap) {
		// Only keys present in the reply are applied; a missing key leaves the flag false and the
		// icon as the layout set it.
		if (resultMap.containsKey("publicAgentNo")) {
			isNo = resultMap.get("publicAgentNo");
			iv_agent.setImageResource(isNo ? R.drawable.contacts_btn_open
					: R.drawable.contacts_btn_close);
		}
		if (resultMap.containsKey("publicMobilePhone")) {
			isPhone = resultMap.get("publicMobilePhone");
			iv_phone.setImageResource(isPhone ? R.drawable.contacts_btn_open
					: R.drawable.contacts_btn_close);
		}
	}

	/**
	 * 加载代理编号与手机号的公开设置
	 */
	@Background
	void loadPublicity() {
		// The agent id comes from the application; the callback hands the map to initView, which
		// switches to the UI thread before touching views.
		agentService.getPublicity(new QueryParameter(application
				.getAgentId()), new AbstractCallBack<Map<String, Boolean>>() {
			@Override
			public void error(MyNetWorkError error) {
				UIHelper.ToastMessage(LetterSettingActivity.this,
						error.errorStr);
			}

			@Override
			public void successful(Map<String, Boolean> result, Response response) {
				initView(result);
			}
		});
	}

	@Background
	@Click(2131559359)
	void powerAgent() {
		// Sends the agent id with the value from before the flip; the reply carries no data, so
		// the new state is derived by inverting isNo.
		agentService.reversePublicAgentNo(
				new QueryParameter(application.getAgentId(), isNo),
				new AbstractCallBack<Object>() {

					@Override
					public void error(MyNetWorkError error) {
						UIHelper.ToastMessage(LetterSettingActivity.this,
								error.errorStr);
					}

					@Override
					public void successful(Object data, Response response) {
						// Flipped only here, so a failed request leaves the flag and icon
						// unchanged. Example: isNo is false, the call succeeds, isNo becomes true
						// and the open icon shows.
						isNo = !isNo;
						iv_agent.setImageResource(isNo ? R.drawable.contacts_btn_open
								: R.drawable.contacts_btn_close);
					}
				});
	}

	@Background
	@Click(2131559358)
	void powerPhone() {
		// Same pattern as powerAgent for the phone flag, using isPhone.
		agentService.reversePublicMobilePhone(new QueryParameter(application
				.getAgentId(), isPhone), new AbstractCallBack<Object>() {

			@Override
			public void error(MyNetWorkError error) {
				UIHelper.ToastMessage(LetterSettingActivity.this,
						error.errorStr);
			}

			@Override
			public void successful(Object data, Response response) {
				isPhone = !isPhone;
				iv_phone.setImageResource(isPhone ? R.drawable.contacts_btn_open
						: R.drawable.contacts_btn_close);
			}
		});
	}

	@Click(R.id.iv_setting_back)
	void backClick() {
		// Closes without further requests; each toggle was already sent when it was clicked.
		finish();
	}

}
