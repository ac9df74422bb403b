/*
 * Shows the agents passed in through the intent as a list and returns the tapped agent to the
 * caller. The generated AndroidAnnotations subclass fills the extra and the list view before
 * afterViews builds the adapter. A tap puts the chosen item back under the same "friendAgents"
 * key, so the caller reads it with the key it sent.
 */
package com.eltatix.szapp.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.FriendAgents;
import com.eltatix.szapp.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.popupwindow_select_agent)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class SelectAgentActivity extends BaseActivity {

	/**
	 * Filled from the launching intent's extra of the same name before afterViews runs, so it must
	 * be supplied when the activity is started.
	 */
	@Extra
	ArrayList<FriendAgents> friendAgents;

	@ViewById(R.id.lv_select_agent)
	ListView lv_select_agent;

	@AfterViews
	void afterViews() {
		QuickAdapter<FriendAgents> quickAdapter = new QuickAdapter<FriendAgents>(
				this, R.layout.popupwindow_select_agent_item, friendAgents) {
			@Override
			protected void convert(BaseAdapterHelper helper, FriendAgents item) {
				helper.setText(R.id.tv_select_agent_name, item.getNickname());
				// The agent number is wrapped in parentheses, so an agent number 1024 shows as
				// "(1024)" beside the nickname.
				helper.setText(R.id.tv_select_agent_no, "("+item.getAgentNo()+")");
			}
		};
		lv_select_agent.setAdapter(quickAdapter);
	}

	/**
	 * AndroidAnnotations passes the adapter item of the clicked row, cast to FriendAgents.
	 */
	@ItemClick(R.id.lv_select_agent)
	void itemClick(FriendAgents model) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("friendAgents", model);
		intent.putExtras(bundle);
		// The result is set before finish so the caller receives RESULT_OK with the chosen agent
		// in onActivityResult.
		setResult(RESULT_OK, intent);
		finish();
	}
}
