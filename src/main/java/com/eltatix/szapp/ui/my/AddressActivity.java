/*
 * Lists the user's saved addresses and lets them pick one for an order or manage them, depending
 * on activity_flag. The service is created in afterInject, and afterViews then sets the title and
 * starts loadAddressList on a background thread. Its callback passes the result to
 * initAddressList, which rebuilds the adapter on the UI thread. Adding or editing opens
 * AddAddressActivity_ with REQUEST_SAVE, and a RESULT_OK result re-runs afterViews to reload the
 * list. A successful delete makes the first remaining address the default, and that call's success
 * also re-runs afterViews.
 */
package com.eltatix.szapp.ui.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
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
import com.eltatix.szapp.util.UIHelper;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringArrayRes;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@WindowFeature(Window.FEATURE_NO_TITLE)
@EActivity(R.layout.activity_address)
public class AddressActivity extends BaseActivity {

    @ViewById(R.id.header_title)
    TextView title;
    @ViewById(R.id.address_list_view)
    ListView addressListView;
    @ViewById(R.id.ll_loading)
    LinearLayout ll_loading;
    @ViewById(R.id.ll_no_data)
    LinearLayout ll_no_data;

    /**
     * Equal to ACTIVITY_PLACEORDER selects choose mode. Any other value gives management mode,
     * which changes the title, item clicks, long clicks and back handling.
     */
    @Extra
    int activity_flag;
    /**
     * Id of the address the caller has currently chosen. In choose mode that row is highlighted
     * and cannot be deleted from the long-press menu.
     */
    @Extra
    Integer chooseId;

    public static final int ACTIVITY_PLACEORDER = 1;
    /**
     * Request code for AddAddressActivity_. leftImgButtonOnClick also uses it as the result code
     * when the list is not empty.
     */
    private static final int REQUEST_SAVE = 1;

    QuickAdapter<AddressModel> addressAdapter;
    @StringArrayRes(R.array.address_opera)
    String[] opera;

    @App
    BaseApplication baseApplication;
    /**
     * Set only while the adapter binds the row whose id matches chooseId. It stays null until that
     * row has been drawn, and it is what the back action returns in choose mode.
     */
    private AddressModel defaultItem;
    private ProgressDialog progressDialog;

    private AddressService addressService;

    @AfterInject
    void afterInject() {
        // Created before the views are injected, so the service exists by the time afterViews
        // starts loadAddressList.
        addressService = CcmallClient.createService(AddressService.class);
    }

    @AfterViews
    void afterViews() {
        if (activity_flag == ACTIVITY_PLACEORDER) {
            title.setText(R.string.choose_address);
        } else {
            title.setText(R.string.address_manage);
        }
        // A new dialog is made every time afterViews runs, including each reload after an edit or
        // a delete.
        progressDialog = new ProgressDialog(this);
        loadAddressList();
    }

    @UiThread
    void initAddressList(List<AddressModel> addressList) {
        // Each load replaces the adapter with a new one over the fresh list, so rows never carry
        // over between loads.
        addressAdapter = new QuickAdapter<AddressModel>(this, R.layout.address_list_item_view, addressList) {
            @Override
            protected void convert(BaseAdapterHelper helper, AddressModel item) {
                helper.setText(R.id.name, item.recipient)
                        .setText(R.id.mob, item.phone)
                        .setText(R.id.detail_address, Region.getRegionText(item.region) + item.detail);

                helper.setVisible(R.id.tv_default_address, item.defaultAddress);

                // Only choose mode highlights a row. Every other row is reset to transparent
                // because recycled row views keep the previous background.
                if (activity_flag == ACTIVITY_PLACEORDER && item.getId() == chooseId) {
                    defaultItem = item;
                    helper.setBackgroundColor(R.id.address_list_item_view, getResources().getColor(R.color.font_orange_color));
                } else {
                    helper.setBackgroundColor(R.id.address_list_item_view, Color.TRANSPARENT);
                }
            }
        };

        addressListView.setAdapter(addressAdapter);
        addressListView.setEmptyView(ll_no_data);
        TextView tv_plat_reminder = (TextView) ll_no_data.findViewById(R.id.tv_no_data_tip);
        tv_plat_reminder.setText("您还没有收货地址哦");
        // The list is made visible only when the result has items, and the loading indicator is
        // hidden in both cases.
        if (addressList.size() > 0) {
            addressListView.setVisibility(View.VISIBLE);
        }
        ll_loading.setVisibility(View.GONE);
    }

    @Background
    void loadAddressList() {
        // An empty QueryParameter requests the whole list with no filter.
        QueryParameter queryParameter = new QueryParameter();
        addressService.addressList(queryParameter, new AbstractCallBack<List<AddressModel>>() {
            @Override
            public void successful(final List<AddressModel> result, Response response) {
                initAddressList(result);
            }

            @Override
            public void error(MyNetWorkError error) {
                // On failure only a toast is shown, and the loading indicator stays visible.
                UIHelper.ToastMessage(AddressActivity.this, error.errorStr);
            }
        });
    }

    @Click(R.id.tv_header_more_menu_action)
    void add() {
        AddAddressActivity_.intent(this).startForResult(REQUEST_SAVE);
    }

    @ItemClick(R.id.address_list_view)
    void itemClick(AddressModel item) {
        // In choose mode a tap returns the address at once. Otherwise it opens the editor, with
        // isFirst true only when exactly one address exists.
        if (activity_flag == ACTIVITY_PLACEORDER) {
            blackOrder(item);
        } else {
            AddAddressActivity_.intent(this).address(item).isFirst(addressAdapter.getCount() == 1).startForResult(REQUEST_SAVE);
        }
    }


    @OnActivityResult(REQUEST_SAVE)
    void onUpdateAddressResult(int resultCode) {
        // Only RESULT_OK reloads, by re-running afterViews, which resets the title and the
        // progress dialog and fetches again.
        if (resultCode == Activity.RESULT_OK) {
            afterViews();
        }
    }

    @ItemLongClick(R.id.address_list_view)
    void itemLongClick(final AddressModel item) {
        if (activity_flag == ACTIVITY_PLACEORDER) {
            // The options come from the opera string array by index: 0 edits, 1 deletes unless the
            // item is the chosen address, and 2 only shows a toast. The dialog is dismissed after
            // any option.
            new AlertDialog.Builder(this).setTitle("请选择")
                    .setItems(opera, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            switch (i) {
                                case 0:
                                    AddAddressActivity_.intent(AddressActivity.this).address(item).isFirst(addressAdapter.getCount() == 1).startForResult(REQUEST_SAVE);
                                    break;
                                case 1:
                                    if (item.getId() == chooseId) {
                                        UIHelper.ToastMessage(AddressActivity.this, "当前选择的地址不能删除");
                                        break;
                                    }
                                    deleteAddress(item);
                                    // The dialog is shown after the background delete has been
                                    // dispatched, and deleteAddress's callback hides it on success
                                    // or error.
                                    progressDialog.show();
                                    break;
                                case 2:
                                    UIHelper.ToastMessage(AddressActivity.this, "取消");
                                    break;
                            }
                            dialog.dismiss();
                        }
                    }).create().show();
        } else {
            deleteAlter(item);
        }
    }

    /**
     * Confirmation dialog for management mode. The positive button deletes and shows the progress
     * dialog, and the negative button only closes the dialog.
     */
    private void deleteAlter(final AddressModel item) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.del_address_title)
                .setMessage(R.string.del_address_message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAddress(item);
                        progressDialog.show();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Background
    void deleteAddress(final AddressModel item) {
        // On a true result the row is removed locally. If any rows remain, the first one is sent
        // to setDefault, whose success reloads the whole list.
        addressService.delete(new QueryParameter(item.getId()), new AbstractCallBack<Boolean>() {
            @Override
            public void successful(Boolean result, Response response) {
                // Only a true result updates the list; the progress dialog is hidden either way.
                if (result) {
                    addressAdapter.remove(item);
                    if (addressAdapter.getCount() != 0) {
                        setDefault(addressAdapter.getItem(0));
                    }
                }
                progressDialog.hide();
            }

            @Override
            public void error(MyNetWorkError error) {
                progressDialog.hide();
            }
        });
    }

    @Click(R.id.ll_header_left_img_layout)
    void leftImgButtonOnClick() {
        // In choose mode this returns defaultItem, which may be null if the chosen row never
        // bound. In management mode the result is RESULT_CANCELED when there is no adapter or no
        // rows, and REQUEST_SAVE otherwise.
        if (activity_flag == ACTIVITY_PLACEORDER) {
            blackOrder(defaultItem);
        } else {
            Intent intent = new Intent();
            if (addressAdapter == null || addressAdapter.getCount() == 0) {
                setResult(RESULT_CANCELED, intent);
            } else {
                setResult(REQUEST_SAVE, intent);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Hardware back takes the same path as the header back button, so the caller always
        // receives a result.
        leftImgButtonOnClick();
    }

    @Background
    void blackOrder(AddressModel item) {
        // The address travels under the "address" extra with RESULT_OK, and the activity finishes
        // right after setting it.
        Intent intent = new Intent();
        intent.putExtra("address", item);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Background
    void setDefault(final AddressModel item) {
        // Uses a plain Retrofit Callback. Success re-runs afterViews to reload the list with the
        // new default, and failure only hides the progress dialog.
        addressService.settingDefault(new QueryParameter(item.getId()), new Callback<AddressModel>() {
            @Override
            public void success(AddressModel addressModel, Response response) {
                afterViews();
            }

            @Override
            public void failure(RetrofitError error) {
                progressDialog.hide();
            }
        });
    }
}
