/*
 * Search screen for one shop, built with AndroidAnnotations, which injects the extras, views and
 * strings before afterViews runs. It receives the previous search text and a shop id, prefills the
 * box and keeps the keyboard up while the box has focus. A search by keyboard action or the right
 * button puts the text into a new OnlineProductQueryParameter and opens the shop's product list
 * with no catalog id. Back reports RESULT_CANCELED and finishes.
 */
package com.eltatix.szapp.ui.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.param.OnlineProductQueryParameter;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.shop_activity_search)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ShopSearchActivity extends FragmentActivity {
	private static final int REQUEST_CODE_CATALOG = 2;

	@App
	BaseApplication context;

	@Extra
	String searchTxt;

	@Extra
	int shopId;

	@ViewById(R.id.cet_title_search)
	CustomEditText search_edit;

	@ViewById(R.id.btn_title_right)
	Button btnRight;

	@StringRes(R.string.search_shop_hint)
	String shopHinStr;

	@StringRes(R.string.search)
	String searchStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity with the application's activity manager as soon as it is
		// created.
		context.getAppManager().addActivity(this);
	}

	@AfterViews
	void afterViews() {

		search_edit.setVisibility(View.VISIBLE);
		// Whenever the box gains focus the window is asked to keep the soft keyboard always
		// visible.
		search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		// 搜索框获得焦点
		search_edit.requestFocus();
		search_edit.setInputType(InputType.TYPE_CLASS_TEXT);
		// Blank text shows the hint; otherwise the old text is filled in and the cursor placed
		// after its last character, e.g. after the 4th for "shoe".
		if (StringUtils.isBlank(searchTxt)) {
			search_edit.setHint(shopHinStr);
		} else {
			search_edit.setText(searchTxt);
			search_edit.setSelection(searchTxt.length());
		}
		search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			// 设置点击搜索按钮后搜索
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, not only the search key, hides the keyboard and runs the
				// search; for a hardware key only the key down does. Returning true consumes it.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
					return true;
				}
				// Hides the keyboard through the currently focused view's window token before
				// starting the search.
				InputMethodManager imm = (InputMethodManager) search_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				searchListener();
				return true;
			}
		});

		btnRight.setText(searchStr);
	}

	@Click(R.id.btn_title_right)
	void searchListener() {
		String searchText = search_edit.getText().toString();
		// Only an empty box is rejected with a toast; text of spaces alone is not empty and is
		// searched as typed.
		if (!searchText.isEmpty()) {
			resultListener(searchText);
		} else {
			UIHelper.ToastMessage(this, R.string.search_key);
		}
	}

	private void resultListener(String searchStr) {
		OnlineProductQueryParameter parameter = new OnlineProductQueryParameter();
		parameter.name = searchStr;
		// Opens the product list without finishing this screen, so Back from the list returns
		// here.
		UIHelper.showShopRecyclerListActivity(this,shopId, parameter, null);
	}

	@Click(R.id.btn_back)
	void backClick() {
		// Reports a cancelled result to any caller that started this screen for a result.
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backClick();
	}
}
