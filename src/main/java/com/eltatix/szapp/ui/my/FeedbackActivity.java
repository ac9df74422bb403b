/*
 * Collects feedback text and a contact value, and checks that both are filled before closing.
 * submit only validates and shows a success toast.
 */
package com.eltatix.szapp.ui.my;

import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.feedback_view)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class FeedbackActivity extends BaseActivity {

	@ViewById(R.id.header_title)
	TextView title;

	@ViewById(R.id.feedback_edit)
	EditText feedbackEdit;

	@ViewById(R.id.feedback_contact)
	TextView feedbackContact;

	@App
	BaseApplication application;

	@AfterViews
	void afterViews() {
		title.setText(R.string.feedback_title);
	}

	@Click(R.id.ll_header_left_img_layout)
	void backClick() {
		finish();
	}
	
	@Click(R.id.feedback_submit)
	void submit() {
		// The feedback text is checked before the contact field, and the first empty field gets a
		// toast and focus. Only when both are filled does the success toast show and the screen
		// finish.
		if (TextUtils.isEmpty(feedbackEdit.getText())) {
			UIHelper.ToastMessage(this, R.string.feedback_edit_null_hit);
			feedbackEdit.requestFocus();
		} else if (TextUtils.isEmpty(feedbackContact.getText())) {
			UIHelper.ToastMessage(this, R.string.feedback_contact_null_hit);
			feedbackContact.requestFocus();
		} else {
			UIHelper.ToastMessage(this, R.string.feedback_success);
			backClick();
		}
	}
}
