/*
 * Invites the contact passed as an extra. Once the views are bound, it fills in the title, the
 * contact's name, the formatted phone number and the request message. The invite button opens an
 * SMS composer with the invitation text, and the back area closes the screen.
 */
package com.eltatix.szapp.ui.social;

import android.view.Window;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.Contacts;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.PhoneUtility;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

@WindowFeature({ Window.FEATURE_NO_TITLE })
@EActivity(R.layout.friend_invite_activity)
public class FriendInviteActivity extends BaseActivity {
	
	 
	@ViewById(R.id.tv_request_name)
	TextView tv_name;

	@ViewById(R.id.tv_request_phone)
	TextView tv_phone;
	
	@ViewById(R.id.tv_request_msg)
	TextView tv_msg;
	
	@ViewById(R.id.letter_header_title)
	TextView tv_title;
	
	@App
	BaseApplication application;
	
	@Extra
	Contacts contacts;
	
	@StringRes(R.string.agent_phone)
	String phoneStr;
	
	@StringRes(R.string.request_msg)
	String msgStr;
	
	// Runs after AndroidAnnotations has injected the views, the extra and the string resources.
	// With no contact, only the title is set.
	@AfterViews
	void afterViews(){
		tv_title.setText("发送邀请");
		if(contacts != null){
		  tv_name.setText(contacts.getName());
		  // phoneStr and msgStr are format strings; the mobile number and the name fill in their
		  // arguments.
		  tv_phone.setText(String.format(phoneStr,contacts.getMobilePhone()));
		  tv_msg.setText(String.format(msgStr,contacts.getName()));
		}
	}
	
	@Click(R.id.btn_invite)
	void btnClick(){
	    // The SMS text is the invite_sms_msg resource formatted with a site address and the
	    // logged-in member's username; it is sent to the contact's mobile number.
	    PhoneUtility.preSMS(FriendInviteActivity.this,contacts.getMobilePhone(),getString(R.string.invite_sms_msg,"http://www.mall.example",application.getMemberModel().getUsername()));
	}
	
	@Click(R.id.line_back_layout)
	void backClick(){
		finish();
	}
	
	
	
}
