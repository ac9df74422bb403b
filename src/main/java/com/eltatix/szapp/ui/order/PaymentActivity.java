/*
 * Shows the total for one order or several, fetches the payment gateways in the background and
 * lets the user pick one. It then asks the server for payment parameters and hands them to the
 * WeChat or Alipay manager. The chosen gateway code is kept in lastCode. It decides which row is
 * checked and which manager gets the server's parameters, so a row must be picked before the pay
 * button does more than toast. When models is non-null it is used in place of model everywhere.
 * Alipay results come back as messages to a weakly held handler, which forwards them to
 * alipayResult; a 9000 status opens the result screen with the paid orders.
 */
package com.eltatix.szapp.ui.order;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.eltatix.szapp.R;
import com.eltatix.szapp.alipay.AliPayManager;
import com.eltatix.szapp.alipay.PayResult;
import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.OrderStatus;
import com.eltatix.szapp.model.OrderModel;
import com.eltatix.szapp.progress.ProgressDialog;
import com.eltatix.szapp.service.AbstractCallBack;
import com.eltatix.szapp.service.CcmallClient;
import com.eltatix.szapp.service.MyNetWorkError;
import com.eltatix.szapp.service.OrderService;
import com.eltatix.szapp.service.QueryParameter;
import com.eltatix.szapp.ui.base.BaseActivity;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.eltatix.szapp.wxapi.WXPayManager;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.res.StringRes;

import retrofit.client.Response;

@EActivity(R.layout.activity_payment)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class PaymentActivity extends BaseActivity {
    @App
    BaseApplication application;
    @ViewById(R.id.tv_payment_money)
    TextView tv_money;
    @ViewById(R.id.lv_gateways)
    ListView lv_gateways;
    @ViewById(R.id.header_title)
    TextView tv_title;

    /**
     * Single order to pay; read only when models is null.
     */
    @Extra
    OrderModel model;
    /**
     * Orders paid together; when non-null this list is used for the shown total, the ids sent to
     * the server and the orders passed to the result screen.
     */
    @Extra
    ArrayList<OrderModel> models;

    /**
     * Format string applied to a BigDecimal, used both for one order's total and for a summed
     * list.
     */
    @StringRes(R.string.RMB)
    String priceStr;

    private QuickAdapter<Map<String, String>> quickAdapter;

    /**
     * Gateway rows from the server, each map read by its "code" and "caption" keys; it must be set
     * before initGateways builds the adapter over it.
     */
    private List<Map<String, String>> gateways;
    /**
     * Code of the selected gateway; empty means nothing is chosen yet, which sendPay rejects with
     * a toast.
     */
    private String lastCode = "";
    //阿里支付办调回调句柄
    private final Handler aliPayHandler = new AlipayHandler(this);
    private OrderService orderService;
    private ProgressDialog progressDialog;

    @AfterInject
    void afterInject() {
        // Runs before views are bound, so afterView can start loadGateways with the service
        // already created.
        orderService = CcmallClient.createService(OrderService.class);
    }

    @AfterViews
    void afterView() {
        tv_title.setText(R.string.payment_title);
        progressDialog = new ProgressDialog(this);
        if (models != null) {
            // Sums every order's total starting from zero; for example, orders of 12.50 and 7.50
            // show 20.00 through priceStr.
            BigDecimal b = BigDecimal.ZERO;
            for (OrderModel model : models) {
                b = b.add(model.getTotalPrice());
            }
            tv_money.setText(String.format(priceStr, b));
        } else {
            tv_money.setText(String.format(priceStr, model.getTotalPrice()));
        }
        // loadGateways is a background method, so this returns at once and the list is filled
        // later by initGateways.
        loadGateways();
    }

    /**
     * The UiThread annotation posts this to the main thread, so the gateway callback can call it;
     * each call builds a new adapter over the current gateways list.
     */
    @UiThread
    void initGateways() {
        quickAdapter = new QuickAdapter<Map<String, String>>(this, R.layout.activity_payment_item, gateways) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, String> item) {
                ImageView iv_icon = (ImageView) helper.getView().findViewById(R.id.iv_payment_icon);
                helper.setText(R.id.tv_payment_caption, item.get("caption"));

                // Only WEIXIN and ALIPAY set a logo here; any other code sets no image.
                if (item.get("code").equals("WEIXIN")) {
                    iv_icon.setImageResource(R.drawable.weixin_logo);
                }
                if (item.get("code").equals("ALIPAY")) {
                    iv_icon.setImageResource(R.drawable.zhifubao_logo);
                }
                // The checkbox is recomputed from lastCode on every bind, so after
                // notifyDataSetChanged only rows whose code matches the selection show as checked.
                if (lastCode.equals(item.get("code"))) {
                    helper.setChecked(R.id.cb_payment, true);
                } else {
                    helper.setChecked(R.id.cb_payment, false);
                }
            }
        };
        lv_gateways.setAdapter(quickAdapter);
    }

    @Background
    void loadGateways() {
        QueryParameter parameter = new QueryParameter();

        orderService.getGateways(parameter, new AbstractCallBack<List<Map<String, String>>>() {
            @Override
            public void successful(List<Map<String, String>> maps, Response response) {
                // A null body leaves gateways and the list untouched, and the error path only
                // toasts, so in either case no rows are shown.
                if (maps != null) {
                    gateways = maps;
                    initGateways();
                }
            }

            @Override
            public void error(MyNetWorkError mnwError) {
                UIHelper.ToastMessage(PaymentActivity.this, mnwError.errorStr);
            }
        });
    }

    @ItemClick(R.id.lv_gateways)
    void itemClick(Map<String, String> item) {
        // Clicking the row that is already selected does nothing; a new code triggers a rebind so
        // the check mark moves.
        if (!lastCode.equals(item.get("code"))) {
            lastCode = item.get("code");
            quickAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks the server for payment parameters for the given order ids, then routes the reply by the
     * current lastCode rather than by the gateway argument.
     */
    @Background
    void loadReqParams(long[] ids, String gateway) {
        QueryParameter parameter = new QueryParameter(ids, gateway);


        orderService.getRequestParams(parameter, new AbstractCallBack<Map<String, Object>>() {
            @Override
            public void successful(Map<String, Object> stringStringMap, Response response) {

                if (stringStringMap != null) {
                    if (lastCode.equals("WEIXIN")) {
                        wxPay(stringStringMap);
                    }
                    if (lastCode.equals("ALIPAY")) {
                        aliPay(stringStringMap);
                    }
                }
                // Hides the dialog opened in sendPay; a null body or an unknown code just closes
                // it with no message.
                progressDialog.hide();
            }

            @Override
            public void error(MyNetWorkError mnwError) {
                progressDialog.hide();
                UIHelper.ToastMessage(PaymentActivity.this, mnwError.errorStr);
            }
        });
    }

    @Click(R.id.bt_payment)
    void sendPay() {
        if (StringUtils.isBlank(lastCode)) {
            UIHelper.ToastMessage(this, "请您先选择支付方式");
        } else {
            progressDialog.setText("处理中");
            progressDialog.show();
            // Ids follow the order of models when present, so three orders give a three-element
            // array; otherwise a one-element array holds model's id.
            long[] ids;
            if (models != null) {
                int len = models.size();
                ids = new long[len];
                for (int i = 0; i < len; i++) ids[i] = models.get(i).getId();
            } else {
                ids = new long[]{model.getId()};
            }
            loadReqParams(ids, lastCode);
        }
    }

    /**
     * Gives the orders to the WeChat manager before sending the request, using setModels for a
     * list and addModels for the single order.
     */
    private void wxPay(Map<String, Object> paramsMap) {
        WXPayManager wxPayManager = WXPayManager.getInstance(this);
        if (models != null) {
            wxPayManager.setModels(models);
        } else {
            wxPayManager.addModels(model);
        }
        wxPayManager.sendPayReq(paramsMap);
    }

    private void aliPay(final Map<String, Object> paramsMap) {
        // Logs every entry and keeps the request_content value as the string passed to the Alipay
        // manager; if it is missing or blank, a busy-server toast is shown instead of paying.
        Iterator<Map.Entry<String, Object>> iterator = paramsMap.entrySet().iterator();
        String key_data = "";
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            Log.e("支付宝请求参数", entry.getKey() + "：" + entry.getValue());
            if (entry.getKey().equals("request_content")) {
                key_data = entry.getValue().toString();
            }
        }

        if (StringUtils.isBlank(key_data)) {
            UIHelper.ToastMessage(this, "服务器繁忙，请稍后再试");
        } else {
            // The handler passed here receives the result messages, which it forwards to
            // alipayResult.
            final AliPayManager aliPayManager = AliPayManager.getInstance(this, aliPayHandler);
            aliPayManager.sendPayReq(key_data);
        }

    }

    /**
     * Handles only messages whose what is 1; their obj is the raw result string parsed by
     * PayResult, and any other message is ignored.
     */
    public void alipayResult(Message msg) {
        switch (msg.what) {
            case 1:
                PayResult payResult = new PayResult((String) msg.obj);
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                String resultStatus = payResult.getResultStatus();
                Log.e("支付宝返回码",resultStatus);
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                if (resultStatus.equals("9000")) {
                    UIHelper.ToastMessage(this, "支付成功");
                    // For a single-order payment models is null, so the one order is wrapped in
                    // a list for the result screen.
                    ArrayList<OrderModel> paidModels = models;
                    if (paidModels == null) {
                        paidModels = new ArrayList<>();
                        paidModels.add(model);
                    }
                    // Opens the result screen without finishing this activity; the result screen's
                    // back action later removes this one through AppManager.
                    PaymentResultActivity_.intent(this).orderModels(paidModels).start();
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    if (resultStatus.equals("8000")) {
                        UIHelper.ToastMessage(this, "支付结果确认中");

                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误

                        UIHelper.ToastMessage(this, "支付失败");

                    }
                }
                break;
            default:
                break;
        }
    }


    @Click(R.id.iv_topbar_left)
    void icoBack() {
        // Returns to the order list filtered to NEW orders with FLAG_ACTIVITY_CLEAR_TOP, and this
        // activity is finished as well.
        OrderActivity_.intent(this).title(getString(R.string.not_payment_title)).status(OrderStatus.NEW).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending Alipay messages so none is delivered after the activity is destroyed.
        aliPayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        // The hardware back key takes the same route as the top-bar back icon instead of the
        // default back handling.
        icoBack();
    }

    /**
     * Holds the activity through a weak reference so a queued message does not keep it alive; a
     * message that arrives after the activity is collected is dropped.
     */
    private static class AlipayHandler extends Handler {
        private final WeakReference<PaymentActivity> paymentActivityWeakReference;

        public AlipayHandler(PaymentActivity paymentActivity) {
            paymentActivityWeakReference = new WeakReference<>(paymentActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (paymentActivityWeakReference.get() != null) {
                paymentActivityWeakReference.get().alipayResult(msg);
            }
        }
    }
}
