/*
 * Displays a summary of paid orders: the count when there is more than one, the summed price, and
 * the recipient details of the first order, which are fetched in the background. Its back actions
 * close both this screen and the payment screen through AppManager, so the user does not land on
 * the pay page again.
 */
package com.eltatix.szapp.ui.order;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.AppManager;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.model.OrderModel;
import com.eltatix.szapp.model.Region;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.OrderService;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.UIHelper;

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
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

@EActivity(R.layout.activity_payment_result)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class PaymentResultActivity extends BaseActivity {
    @App
    BaseApplication application;

    @ViewById(R.id.tv_order_num)
    TextView tv_order_num;

    @ViewById(R.id.tv_price)
    TextView tv_price;

    @ViewById(R.id.tv_consignee)
    TextView tv_consignee;

    @ViewById(R.id.tv_mobile)
    TextView tv_mobile;

    @ViewById(R.id.tv_address)
    TextView tv_address;

    @ViewById(R.id.header_title)
    TextView tv_title;

    @StringRes(R.string.order_nums)
    String orderNumStr;

    @StringRes(R.string.RMB)
    String priceStr;

    @StringRes(R.string.order_recipient_name)
    String recipientNameStr;

    @StringRes(R.string.order_recipient_address)
    String addressStr;
    /**
     * Orders just paid; if this is null or empty, the views keep their layout defaults and no
     * network call is made.
     */
    @Extra
    ArrayList<OrderModel> orderModels;

    private OrderService orderService;

    /**
     * Id of the first order, set in afterViews before loadOrder reads it; only this order's
     * recipient details are shown.
     */
    private long firstOrderId;

    @AfterInject
    void afterInject() {
        orderService = CcmallClient.createService(OrderService.class);
    }

    @AfterViews
    void afterViews() {
        tv_title.setText("支付成功");
        if (orderModels != null) {
            if (!orderModels.isEmpty()) {
                firstOrderId = orderModels.get(0).getId();
                int num = orderModels.size();
                // The count line appears only for two or more orders; for example, three orders
                // fill orderNumStr with 3.
                if (num > 1) {
                    tv_order_num.setVisibility(View.VISIBLE);
                    tv_order_num.setText(String.format(orderNumStr, num));
                }
                // Adds every order's total from zero, the same way the payment screen computes the
                // amount it showed.
                BigDecimal amount = BigDecimal.ZERO;
                for (OrderModel model : orderModels) {
                    amount = amount.add(model.getTotalPrice());
                }
                tv_price.setText(String.format(priceStr, amount));
                loadOrder();
            }
        }
    }

    @UiThread
    void showReceiveInfo(OrderModel order) {
        tv_consignee.setText(String.format(recipientNameStr, order.getRecipient()));
        tv_mobile.setText(order.getPhone());
        // The region text is joined directly to the street address, and the result is formatted
        // into addressStr.
        tv_address.setText(String.format(addressStr,Region.getRegionText(order.getRegion()) + order.getAddress()));
    }

    @Background
    void loadOrder() {
        QueryParameter parameter = new QueryParameter(firstOrderId);
        orderService.findOrderById(parameter, new AbstractCallBack<OrderModel>() {
            @Override
            public void successful(OrderModel orderModel, Response response) {
                if (orderModel != null) {
                    showReceiveInfo(orderModel);
                }
            }

            // Failures are ignored, so the recipient fields simply stay unfilled.
            @Override
            public void error(MyNetWorkError mnwError) {
            }
        });
    }

    @Click(R.id.btn_see_order)
    void seeOrder() {
        // Opens the order list with a null status under the all-orders title, then calls back() to
        // close this screen and the payment screen.
        OrderActivity_.intent(this).title(getString(R.string.order_all)).status(null).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        back();
    }

    @Click(R.id.btn_go_home)
    void toHome() {
        UIHelper.showHome(this);
    }

    @Click(R.id.btn_buy_again)
    void toAgent() {
    }

    @Click(R.id.iv_topbar_left)
    void back() {
        // Removes the payment activity through AppManager so it does not reappear behind this one,
        // then finishes this activity.
        AppManager.getInstance().killActivity(PaymentActivity_.class);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then back() also closes the payment screen.
        super.onBackPressed();
        back();
    }


}
