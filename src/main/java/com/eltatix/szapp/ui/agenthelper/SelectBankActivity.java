/*
 * Shows a fixed list of banks, each with a name and a logo, and returns the picked bank to the
 * calling activity. afterViews calls intData, which fills bankList on a background thread and then
 * calls intadapter on the UI thread to bind the list. A tap in itemClick puts the bank's code,
 * name and logo resource into the result intent, using the keys that
 * UpdateBankCardActivity.onBankResult reads, and then finishes.
 */
package com.eltatix.szapp.ui.agenthelper;

import android.app.Activity;
import android.content.Intent;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.single_listview)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class SelectBankActivity extends Activity {

	@ViewById(R.id.mylistview)
	ListView LvAgentShop;
	@ViewById(R.id.header_title)
	TextView tv_title;

	/**
	 * Filled by intData and read by the adapter. The list is complete before the adapter is
	 * created, because intData calls intadapter only after its last add.
	 */
	List<Bank> bankList = new ArrayList();
	private QuickAdapter<Bank> quickAdapter;
	@AfterViews
	void afterViews() {
		tv_title.setText(R.string.agent_helper_select_bank);
		intData();
	}
	/**
	 * Any bank added here appears in the picker. Its code is later looked up from this display
	 * name.
	 */
	@Background
	void intData(){
		bankList.add(new Bank("招商银行", R.drawable.cmb));
		bankList.add(new Bank("中国工商银行",R.drawable.icbc));
		bankList.add(new Bank("中国建设银行",R.drawable.ccb));
		bankList.add(new Bank("上海浦东发展银行",R.drawable.spdb));
		bankList.add(new Bank("中国农业银行",R.drawable.abc));
		bankList.add(new Bank("深圳发展银行",R.drawable.sdb));
		bankList.add(new Bank("兴业银行",R.drawable.cib));
		bankList.add(new Bank("平安银行",R.drawable.pab));
		bankList.add(new Bank("交通银行",R.drawable.comm));
		bankList.add(new Bank("中信银行",R.drawable.citic));
		bankList.add(new Bank("中国光大银行",R.drawable.ceb));
		bankList.add(new Bank("广东发展银行",R.drawable.gdb));
		bankList.add(new Bank("北京银行",R.drawable.bob));
		bankList.add(new Bank("中国银行",R.drawable.boc));		
		intadapter();
	}
	
	@UiThread
	void intadapter() {
		// Each row binds the bank name text and the logo drawable id from its Bank item.
		quickAdapter=new QuickAdapter<Bank>(this, R.layout.bank_listview_item, bankList) {

			@Override
			protected void convert(BaseAdapterHelper helper, Bank item) {
				helper.setText(R.id.bank_name, item.getName());
				helper.setImageResource(R.id.bank_imageUrl, item.getImage());
			}
		};
		LvAgentShop.setAdapter(quickAdapter);
	}
	@ItemClick(R.id.mylistview)
	void itemClick(Bank item){
		Intent intent= new Intent();
		intent.putExtra("bankcode", StringUtils.getbankCode(item.getName()));
		intent.putExtra("bankName", item.getName());
		intent.putExtra("bankImage", item.getImage());
		this.setResult(RESULT_OK, intent);
		back();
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
	/**
	 * Row model holding a display name and a drawable resource id used as the logo.
	 */
	class Bank{
		String name;
		int image;
		
		
		public Bank(String name, int image) {
			super();
			this.name = name;
			this.image = image;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getImage() {
			return image;
		}
		public void setImage(int image) {
			this.image = image;
		}
		
		
	}
}
