/*
 * Starts Alipay payments on a worker thread and posts each result to a Handler. A single shared
 * instance holds the current Activity and Handler, and each getInstance call replaces both. A
 * payment still running therefore reports to whichever Handler was set last. The map overload
 * builds the quoted order string itself; the string overload passes a ready request through
 * unchanged.
 */
package com.eltatix.szapp.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AliPayManager {
    private Activity context;

    private Handler aliPayHandler;

    private static AliPayManager instance = null;

    private AliPayManager(Activity context, Handler aliPayHandler) {
        this.context = context;
        this.aliPayHandler = aliPayHandler;
    }

    /**
     * Synchronized so that two first calls cannot create two instances. Later calls keep the same
     * instance but rebind it to the new Activity and Handler.
     */
    public synchronized static AliPayManager getInstance(Activity context, Handler aliPayHandler) {
        if (null == instance) {
            instance = new AliPayManager(context, aliPayHandler);
        } else {
            instance.context = context;
            instance.aliPayHandler = aliPayHandler;
        }
        return instance;
    }

    public void sendPayReq(Map<String, Object> params) {
        // A missing map key is concatenated as the text null. The sign value is quoted, and the
        // sign_type value follows a bare ampersand as it stands.
        final String payInfo = getOrderInfo(params) + "&sign=\"" + params.get("sign") + "\"&" + params.get("sign_type");
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask aliPay = new PayTask(context);
                // pay blocks until the Alipay flow ends, which is why it runs on its own thread.
                // The result string arrives as msg.obj with what set to 1, the same code both
                // overloads use.
                String result = aliPay.pay(payInfo, true);

                Message msg = new Message();
                msg.obj = result;
                msg.what = 1;
                aliPayHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void sendPayReq(final String requestContent) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask aliPay = new PayTask(context);
                String result = aliPay.pay(requestContent, true);

                Message msg = new Message();
                msg.obj = result;
                msg.what = 1;
                aliPayHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Builds key="value" pairs joined by ampersands in a fixed order; for example, partner P and
     * seller_id S start the string as partner="P"&seller_id="S".
     */
    private String getOrderInfo(Map<String, Object> params) {
        String orderInfo = "partner=" + "\"" + params.get("partner") + "\"";
        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + params.get("seller_id") + "\"";
        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + params.get("out_trade_no") + "\"";
        // 商品名称
        orderInfo += "&subject=" + "\"" + params.get("subject") + "\"";
        // 商品详情
        orderInfo += "&body=" + "\"" + params.get("body") + "\"";
        // 商品金额
        orderInfo += "&total_fee=" + "\"" + params.get("total_fee") + "\"";
        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + params.get("notify_url") + "\"";
        // 服务接口名称
        orderInfo += "&service=" + "\"" + params.get("service") + "\"";
        // 支付类型
        orderInfo += "&payment_type=" + "\"" + params.get("payment_type") + "\"";
        // 参数编码
        orderInfo += "&_input_charset=" + "\"" + params.get("_input_charset") + "\"";
        return orderInfo;
    }
}
