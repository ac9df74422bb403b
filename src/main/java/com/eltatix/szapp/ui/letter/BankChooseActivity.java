/*
 * Lets the user pick a bank from the list passed in as an extra, and returns the choice to the
 * caller. Each row shows an image looked up from the bank's lowercased code. Each row also shows a
 * dot, which is marked selected when the code equals the bankCode extra. Tapping a row puts that
 * Bank into the result under the key "bank" with RESULT_OK, then finishes.
 */
package com.eltatix.szapp.ui.letter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.model.Bank;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.fragment_filter_choose)
@WindowFeature({ Window.FEATURE_NO_TITLE })
public class BankChooseActivity extends BaseActivity {

	@ViewById(R.id.filter_dialog_title)
	TextView tv_title;
	@ViewById(R.id.lv_filter_choose)
	ListView lv_choose;
	// Code of the currently chosen bank. When it is null no row is marked, because equals is
	// called on the item's code.
	@Extra
	String bankCode;
	@Extra
	ArrayList<Bank> banks;

	@AfterViews
	void afterViews() {
		tv_title.setText(R.string.select_bank);
		QuickAdapter<Bank> chooseAdapter = new QuickAdapter<Bank>(this,
				R.layout.fragment_filter_choose_item, banks) {
			@Override
			protected void convert(BaseAdapterHelper helper, Bank item) {
				TextView tvValue = (TextView) helper.getView().findViewById(
						R.id.product_filter_choose_value);
				ImageView img = (ImageView) helper.getView().findViewById(
						R.id.choose_image);
				// The shared filter row layout has a text value view; it is hidden so only the
				// bank image shows.
				tvValue.setVisibility(View.GONE);
				img.setVisibility(View.VISIBLE);
				UIHelper.getDrawableByName(img, item.getCode().toLowerCase());
				// Reset to the plain dot first because list rows are reused; without this, a
				// recycled row could keep the selected dot.
				helper.setImageResource(R.id.product_filter_choose_iv,
						R.drawable.pop_trigger_dot);
				if (item.getCode().equals(bankCode)) {
					helper.setImageResource(R.id.product_filter_choose_iv,
							R.drawable.pop_trigger_dot_selected);
				}
			}
		};
		lv_choose.setAdapter(chooseAdapter);
	}

	@ItemClick(R.id.lv_filter_choose)
	void itemClick(Bank bank) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("bank", bank);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

}
