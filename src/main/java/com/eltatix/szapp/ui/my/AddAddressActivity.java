/*
 * Edits one shipping address. With no address extra it creates a new one; with one it fills in the
 * form and updates that address. activityCode 1 opens the same create form with a different title
 * and a next button. The region field cannot be typed into: focusing or tapping it opens the
 * region picker for request code 1, whose result fills regionValue with the region value and
 * regionEt with its display text. On submit the four fields are checked in turn, the model is
 * filled and saved on a background thread through AddressService, and success returns RESULT_OK,
 * with the saved address attached only when adding.
 */
package com.eltatix.szapp.ui.my;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.AddressModel;
import com.eltatix.szapp.model.Region;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.AddressService;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.ClearEditText;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import retrofit.client.Response;

@EActivity(R.layout.activity_add_address)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class AddAddressActivity extends BaseActivity {

	private static final String TAG = AddAddressActivity.class.getSimpleName();
	@ViewById(R.id.header_title)
	TextView title;
	@Extra
	AddressModel address;
	@ViewById(R.id.recipientName)
	ClearEditText recipientNameEt;
	@ViewById(R.id.recipientPhone)
	ClearEditText recipientPhoneEt;
	@ViewById(R.id.region_choose)
	EditText regionEt;
	@ViewById(R.id.regionValue)
	EditText regionValue;
	@ViewById(R.id.chk_default_address)
	CheckBox chkDefault;
	@ViewById(R.id.detailAddress)
	ClearEditText detailAddressEt;
	
	@App
	BaseApplication baseApplication;
	@Extra
	Boolean isFirst; // 地址列表是否为空，空时展示界面与不为空时稍有区别
	/**
	 * Only the value 1 changes the title and button text; null or any other value falls through to
	 * the address checks.
	 */
	@Extra
	Integer activityCode;
	/**
	 * Set once in afterViews and read by save to choose add or update; it is not recomputed when
	 * addBtnOnClickListener creates an address.
	 */
	private boolean isAdd;

	@ViewById(R.id.addBtn)
	Button addBtn;
	
	AddressService addressService;
	
	private ProgressDialog progressDialog;

	@AfterInject
	void afterInject() {
		// Created right after injection, so the service exists before any click can reach save.
		addressService = CcmallClient.createService(AddressService.class);
	}
	
	@AfterViews
	void afterViews() {
		// A missing extra is treated as false, so setChecked and the later checks get a plain
		// boolean.
		if (isFirst == null) {
			isFirst = false;
		}
		progressDialog = new ProgressDialog(this);
		// activityCode 1 takes priority over address: even when an address is passed, the form
		// starts empty and isAdd is true.
		if (null != activityCode && 1 == activityCode){
			title.setText(R.string.make_address);
			addBtn.setText(R.string.next);
			// When the address list is empty (isFirst true), the new address starts out as the
			// default.
			chkDefault.setChecked(isFirst);
			isAdd = true;
		} else if (address == null) {
			title.setText(R.string.add_address);
			chkDefault.setChecked(isFirst);
			isAdd = true;
		} else {
			title.setText(R.string.update_address);
			recipientNameEt.setText(address.getRecipient());
			recipientPhoneEt.setText(address.getPhone());
			chkDefault.setChecked(address.isDefaultAddress());
			detailAddressEt.setText(address.getDetail());
			// Region text is filled in only when a region is stored; a blank region leaves both
			// fields empty, so validation will require a pick.
			if (!StringUtils.isBlank(address.getRegion())) {
				regionValue.setText(address.getRegion());
				regionEt.setText(Region.getRegionText(address.getRegion()));
			}
			isAdd = false;
		}
		//禁止修改
		regionEt.setInputType(InputType.TYPE_NULL);
		// 省市区，获取焦点打开地区选择窗口
		regionEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only gaining focus opens the picker; losing focus does nothing.
				if (hasFocus){
					regionClick();
				}
			}
		});
	}
	
	@Click(R.id.regionValue)
	void regionClick() {
		UIHelper.showRegion(this, 1);
	}
	
	@OnActivityResult(1)
	void onRegionResult(int resultCode, Intent data) {
		// A cancelled picker keeps the previous region.
		if (resultCode == RESULT_OK) {
			regionValue.setText(data.getStringExtra("region"));
			regionEt.setText(data.getStringExtra("regionName"));
		}
	}

	@Click(R.id.left_back)
	void backClickListener() {
		Intent intent = new Intent();
		// Without an address the caller gets RESULT_CANCELED; when editing, it gets RESULT_OK with
		// an empty intent.
		if (address == null) {
			setResult(RESULT_CANCELED, intent);
		} else {
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Click(R.id.rl_default_address)
	void setDefaultAddress(){
		// When isFirst is true the row does nothing, so the box keeps the state afterViews gave
		// it.
		if (isFirst == null || !isFirst){
			chkDefault.setChecked(!chkDefault.isChecked());
		}
	}

	@Click(R.id.addBtn)
	void addBtnOnClickListener() {
		String name = recipientNameEt.getText().toString();
		String phone = recipientPhoneEt.getText().toString();
		String region = regionValue.getText().toString();
		String detail = detailAddressEt.getText().toString();

		// Checks stop at the first field StringUtils.isBlank rejects, in the order name, phone,
		// region and detail, so each tap shows at most one toast.
		if (StringUtils.isBlank(name)) {
			UIHelper.ToastMessage(this, R.string.address_recipient_name_alert);
		} else if (StringUtils.isBlank(phone)) {
			UIHelper.ToastMessage(this, R.string.address_recipient_mob_alert);
		} else if (StringUtils.isBlank(region)) {
			UIHelper.ToastMessage(this, R.string.address_region_alert);
		} else if (StringUtils.isBlank(detail)) {
			UIHelper.ToastMessage(this, R.string.address_detail_alert);
		} else {
			// Also covers activityCode 1 with no address; when editing, the passed object is
			// reused and keeps its id for the update.
			if (address == null) {
				address = new AddressModel();
			}
			address.setRecipient(name);
			address.setPhone(phone);
			address.setRegion(region);
			address.setDetail(detail);
			address.setDefaultAddress(chkDefault.isChecked());

			// Shown before save starts; each callback branch hides it again.
			progressDialog.show();

			save(address);
		}
	}

	@Background
	void save(AddressModel model) {
		// The update path takes its id from address, which is the same object as model here.
		if (isAdd) {
			addressService.add(new QueryParameter(model),
					new AbstractCallBack<AddressModel>() {
						@Override
						public void successful(AddressModel data, Response response) {
							progressDialog.hide();
							Intent intent = new Intent();
							// Only the add path returns the server's saved address, under the key
							// address; the update path returns an empty intent.
							intent.putExtra("address", data);
							setResult(RESULT_OK, intent);
							finish();
						}

						@Override
						public void error(MyNetWorkError error) {
							progressDialog.hide();
							UIHelper.ToastMessage(AddAddressActivity.this,
									error.errorStr);
						}
					});
		} else {
			addressService.update(new QueryParameter(address.getId(), model),
					new AbstractCallBack<AddressModel>() {
						@Override
						public void successful(AddressModel data, Response response) {
							progressDialog.hide();
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						}

						@Override
						public void error(MyNetWorkError error) {
							progressDialog.hide();
							UIHelper.ToastMessage(AddAddressActivity.this,
									error.errorStr);
						}
					});
		}
	}

	@Override
	public void onBackPressed() {
		// Runs the default back handling, then the same result logic as the header back button.
		super.onBackPressed();
		backClickListener();
	}

}
