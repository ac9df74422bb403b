/*
 * Drives the order confirmation screen: it takes the products to buy from either of two extras,
 * shows the delivery address, asks OrderService.toSubmit for the items grouped by shop, totals the
 * price, discount and item count, and submits the order. Loading runs in the background, and its
 * success callback fills shopModels, totals the amounts and then binds the list adapter.
 * Submitting needs both of those, so taps before a load has succeeded are ignored. Address changes
 * go through the address list or the add-address screen, and each accepted result updates the
 * address text and reloads the shop groups. A successful submit opens the payment screen with the
 * created orders and closes this one.
 */
package com.eltatix.szapp.ui.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltatix.szapp.R;
import com.eltatix.szapp.adapter.PlaceOrderAdapter;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.AddressModel;
import com.eltatix.szapp.model.CartProductModel;
import com.eltatix.szapp.model.OrderModel;
import com.eltatix.szapp.model.ProductOrderModel;
import com.eltatix.szapp.model.Region;
import com.eltatix.szapp.model.ShopModel;
import com.eltatix.szapp.model.ViewPurchaseModel;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.OrderService;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseFragment;
import com.eltatix.szapp.ui.my.AddAddressActivity_;
import com.eltatix.szapp.ui.my.AddressActivity_;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.view.CustomDialogFragment;
import com.eltatix.szapp.view.CustomDialogFragment_;
import com.eltatix.szapp.view.MyListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

// 下单页面
@EActivity(R.layout.activity_place_order)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class PlaceOrderActivity extends BaseFragment {
    private static final int REQUEST_CODE = 1;// 请求从地址列表中缺省地址
    private static final int REQUEST_CODE_ADD = 2;// 跳转新增地址的请求
    /**
     * Also used as the blocking flag when any product lacks a logistics price, not only when the
     * address is missing.
     */
    private static final int ORDER_ADDRESS_NULL = 3;// 地址缺省
    @App
    BaseApplication application;
    /**
     * Built in afterInject, so it exists before afterViews starts the first load.
     */
    OrderService orderService;
    @ViewById(R.id.header_title)
    TextView tv_title;
    @ViewById(R.id.place_order_product_listview)
    MyListView mlv_products;
    @ViewById(R.id.place_order_address_name)
    TextView address_name;
    @ViewById(R.id.place_order_address_tel)
    TextView address_tel;
    @ViewById(R.id.place_order_address)
    TextView address_detail;
    @ViewById(R.id.order_detail_address_ll)
    RelativeLayout address_layout;
    @ViewById(R.id.place_order_account)
    TextView account;
    @ViewById(R.id.place_order_submit)
    Button btnSubmit;
    @ViewById(R.id.tv_place_order_favorable_price)
    TextView tv_favorable_price;
    @Extra
    ArrayList<CartProductModel> productModels;// 准备购买的商品的列表
    @Extra
    ArrayList<ViewPurchaseModel> cartList;// 购物车页面传过来的准备购买的商品的列表
    @Extra
    AddressModel defaultAddress;// 缺省地址
    CustomDialogFragment cdf;// 显示地址确认用户是否增加
    /**
     * Stays null until the first load succeeds, and submitOrder relies on that to ignore early
     * taps.
     */
    List<ShopModel> shopModels;// 服务器返回的按店铺分组的下单商品

    private int orderFlag;// 增加控制用户是否可以提交订单的标志

    PlaceOrderAdapter placeOrderAdapter;

    /**
     * 0 when no cartList extra was given, so requests send productModels; 1 otherwise, so they
     * send cartList.
     */
    int flag;

    @StringRes(R.string.submit_order)
    String submitOrderStr;
    @StringRes(R.string.cart_favorable_price)
    String favorableStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the page with the application's activity manager.
        application.getAppManager().addActivity(this);
    }

    @AfterInject
    void afterInject() {
        orderService = CcmallClient.createService(OrderService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText(R.string.place_order_title);
        // Decided once here, before the first request; later reloads reuse the same choice.
        flag = cartList == null ? 0 : 1;
        initAddress();
        loadShopModels();
    }

    /**
     * Runs on the UI thread because it is also called from the address result handlers just before
     * a reload.
     */
    @UiThread
    void initAddress() {
        if (defaultAddress != null) {
            address_name.setText(defaultAddress.getRecipient());
            address_tel.setText(defaultAddress.getPhone());
            // The region text and the detail are joined with no separator between them.
            address_detail.setText(Region.getRegionText(defaultAddress
                    .getRegion()) + defaultAddress.getDetail());
        } else {
            // Without an address, the name view shows the prompt and the phone and detail views
            // are emptied.
            address_name.setText(getString(R.string.null_address_message));
            address_tel.setText("");
            address_detail.setText("");
        }
    }

    @UiThread
    void initListView() {
        // A new adapter is made on every load, so entries held by the previous adapter's message
        // map are dropped.
        placeOrderAdapter = new PlaceOrderAdapter(this, shopModels);
        mlv_products.setAdapter(placeOrderAdapter);
    }

    @Background
    void loadShopModels() {
        // The request body is whichever list flag selects; the address is not sent with this
        // request.
        orderService.toSubmit(new QueryParameter(flag == 0 ? productModels : cartList), new AbstractCallBack<List<ShopModel>>() {
            @Override
            public void error(MyNetWorkError error) {
                // A failed load shows the server error text and closes the page, since there is
                // nothing to confirm.
                Toast.makeText(PlaceOrderActivity.this, error.errorStr,
                        Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void successful(List<ShopModel> models, Response response) {
                // An empty result gives an empty list and skips saleAccount, so the price,
                // discount and button labels keep their layout text.
                if (models == null || models.isEmpty()) {
                    shopModels = new ArrayList<>();
                }else{
                    shopModels = models;
                    saleAccount();
                }
                initListView();
            }
        });
    }

    @UiThread
    // 结算金额
    void saleAccount() {
        // Each product line adds its unit price times its quantity, plus its logistics price once,
        // and count sums the quantities. Example: price 10, number 2, logistics 5 gives 25; an
        // agent product with agentPrice 8, number 3, agentFavorablePrice 1 and logistics 0 adds 24
        // to the total and 3 to the discount. The result is a total of 49, a discount of 3 and a
        // count of 5.
        BigDecimal tmpAccount = BigDecimal.ZERO;
        BigDecimal favorable = BigDecimal.ZERO;
        BigDecimal number;
        int count = 0;
        for (ShopModel shopModel : shopModels) {
            for (ProductOrderModel model : shopModel.getOrderingProducts()) {
                number = new BigDecimal(model.getNumber());
                // A blank agent number selects the plain price and adds no discount; otherwise the
                // agent price and the agent discount are used.
                if (StringUtils.isBlank(model.getAgentNo())) {
                    tmpAccount = tmpAccount.add(model.getPrice().multiply(number));
                } else {
                    tmpAccount = tmpAccount.add(model.getAgentPrice().multiply(number));
                    favorable = favorable.add(model.getAgentFavorablePrice().multiply(number));
                }
                // Logistics is added once per product line and is not multiplied by the quantity.
                tmpAccount = tmpAccount.add(model.getLogisticsPrice());
                count += model.getNumber();
            }
        }
        account.setText(getResources().getString(R.string.price_amount, tmpAccount));
        tv_favorable_price.setText(String.format(favorableStr,favorable));
        // The button text is the submit string formatted with the total item count.
        btnSubmit.setText(String.format(submitOrderStr, count));
    }

    // 提交订单前的数据验证
    private void beforeSubmit() {
        // Starts as blocked when no address is chosen, and any product line with no logistics
        // price also blocks; the break leaves only the inner loop, but the flag stays set.
        orderFlag = defaultAddress == null ? ORDER_ADDRESS_NULL : 0;
        for (ShopModel model : shopModels) {
            for (ProductOrderModel orderModel : model.orderingProducts) {
                if (orderModel.getLogisticsPrice() == null) {
                    orderFlag = ORDER_ADDRESS_NULL;
                    break;
                }
            }
        }
    }

    // 提交订单
    @Click(R.id.place_order_submit)
    void submitOrder() {
        // Taps before the first successful load do nothing.
        if (shopModels == null || placeOrderAdapter == null) {
            return;
        }
        beforeSubmit();
        switch (orderFlag) {
            case ORDER_ADDRESS_NULL:
                UIHelper.ToastMessage(this, R.string.place_order_address_alert);
                break;
            default:
                Log.e("", placeOrderAdapter.getMessageMap().toString());
                // Sends the same product list as the load, the chosen address id and the adapter's
                // message map; defaultAddress is non-null here because beforeSubmit blocks
                // otherwise.
                orderService.submitOrder(new QueryParameter(flag == 0 ?
                        productModels : cartList, defaultAddress.id, placeOrderAdapter.getMessageMap()), new AbstractCallBack<List<OrderModel>>() {
                    @Override
                    public void error(MyNetWorkError error) {
                        // On failure the page stays open so the order can be submitted again.
                        UIHelper.ToastMessage(PlaceOrderActivity.this, error.errorStr);
                    }

                    @Override
                    public void successful(List<OrderModel> models, Response response) {
                        // The result list is cast to ArrayList for the extra, and back() then
                        // closes this page behind the payment screen.
                        PaymentActivity_.intent(PlaceOrderActivity.this).models((ArrayList<OrderModel>) models).
                                flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
                        back();
                    }
                });
                break;
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On touch-down it hides the keyboard when the tap falls outside the focused EditText,
        // then dispatches the event as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its bounds
     * in the window. The comparison is strict: for an EditText at left 100 and top 200, with width
     * 300 and height 50, a tap counts as inside only for 100 < x < 400 and 200 < y < 250. A tap
     * exactly on an edge therefore hides the keyboard.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Click(R.id.order_detail_address_ll)
    void changeAddress() {
        // With no address yet, the list opens without a preselected id.
        if (defaultAddress == null) {
            // Both paths use activity_flag 1 and REQUEST_CODE, so the pick comes back to
            // onAddressResult.
            AddressActivity_.intent(this).activity_flag(1).startForResult(REQUEST_CODE);
            return;
        }
        AddressActivity_.intent(this).chooseId(defaultAddress.getId()).activity_flag(1).startForResult(REQUEST_CODE);
    }

    @OnActivityResult(REQUEST_CODE)
    void onAddressResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // An accepted address replaces the current one, refreshes its text and reloads the
                // shop groups.
                defaultAddress = (AddressModel) data.getSerializableExtra("address");
                initAddress();
                loadShopModels();
            } else {
                addressDialog(getString(R.string.not_find_address));
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            addressDialog(getString(R.string.null_address_message));
        }
    }

    @OnActivityResult(REQUEST_CODE_ADD)
    void onAddReceiveAddressResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                defaultAddress = (AddressModel) data.getSerializableExtra("address");
                initAddress();
                loadShopModels();
            } else {
                addressDialog(getString(R.string.not_find_address));
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Here a cancel shows the not-found message instead of the empty-address one.
            addressDialog(getString(R.string.not_find_address));
        }
    }

    /**
     * Shows a confirm dialog: the negative button closes it and leaves the order page, and the
     * positive one opens the add-address screen as a first address, whose result returns to
     * onAddReceiveAddressResult. cdf is kept in a field so the listeners can dismiss it, and each
     * call replaces it.
     */
    void addressDialog(String message) {
        cdf = CustomDialogFragment_.builder().title(getString(R
                .string.dialog_title)).message(message).build();
        cdf.setNegativeBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cdf.getDialog().dismiss();
                finish();
            }
        });

        cdf.setPositiveBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddAddressActivity_.intent(PlaceOrderActivity.this).isFirst(true).startForResult(REQUEST_CODE_ADD);
                cdf.getDialog().dismiss();
            }
        });

        cdf.show(getSupportFragmentManager(), null);
    }

    @Click(R.id.iv_header_back)
    void back() {
        // Also called after a successful submit.
        finish();
    }
}
