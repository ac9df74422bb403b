/*
 * Shows the outcome of a withdrawal from the boolean extra result. On success it shows a title, a
 * message and a tip with the estimated arrival time. On failure it shows the failure texts and
 * hides the tip layout. Both the back button and rl_return_back open the agent helper home screen
 * before finishing.
 */
package com.eltatix.szapp.ui.agenthelper;

import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

/**
 * 提现结果
 * 
 */
@EActivity(R.layout.withdraw_results)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class WithdrawResultsActivity extends BaseActivity {

	
	@ViewById(R.id.header_title)
	TextView tvTitle;
	@ViewById(R.id.title_tip)
	TextView titletip;
	@ViewById(R.id.success_time_tip)
	TextView successTimeTip;
	@ViewById(R.id.ll_success_tip)
	LinearLayout llSuccessTip;
	@StringRes(R.string.agent_helper_withdrawal_success_tip1)
	String timeTip; 
	
	
	@Extra
	boolean result;
	@AfterViews
	void afterViews() {
		// The estimated time is two days from now. 24*60*60*1000*2 is 172,800,000 ms, which fits
		// in an int before it is added to the long. The result is formatted as month, day and hour
		// and inserted into the timeTip format string.
		long curren = System.currentTimeMillis();
		curren = curren + 24*60*60*1000*2;
		Date da = new Date(curren);
		SimpleDateFormat dateFormat =new SimpleDateFormat("MM月dd日HH时");
		String time = dateFormat.format(da);
		
		if (result) {
			successTimeTip.setText(String.format(timeTip, time));
			tvTitle.setText(R.string.agent_helper_withdrawal_success);
			titletip.setText(R.string.agent_helper_withdrawal_success_tip);
			llSuccessTip.setVisibility(View.VISIBLE);
		}else {
			llSuccessTip.setVisibility(View.GONE);
			titletip.setText(R.string.agent_helper_withdrawal_fail_tip);
			tvTitle.setText(R.string.agent_helper_withdrawal_fail);
		}
	}

	
	
	
	@Click(R.id.back)
	void back() {
		// Opens the home screen before finishing. clickReturnBack and onBackPressed both reach
		// this method.
		UIHelper.showAgentHelperHomeActivity(this);
		this.finish();
	}
	@Click(R.id.rl_return_back)
	void clickReturnBack()
	{
		back();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
}
