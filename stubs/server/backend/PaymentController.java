/*
 * Replacement of the app's backend: paymentController. The gateways come from the seed (table
 * gateways). A payment (table payments: paymentNo, orderIds, gateway, amount, memberId, status,
 * createTime) is opened for the member's new orders and handed to the gateway's SDK; the gateway
 * tells the outcome to `paymentController/notify` (args [paymentNo, tradeStatus, totalFee]), which
 * marks the orders paid. No gateway is reached from here: the Alipay SDK is a stand-in that answers
 * unpaid, WeChat Pay needs the WeChat app, so only a test plays the gateway.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;

final class PaymentController {

    private PaymentController() {
    }

    static void register(Backend backend) {
        backend.on("paymentController/getGateways", call -> {
            JsonArray gateways = new JsonArray();
            for (JsonObject gateway : backend.rows("gateways", g -> true)) {
                gateways.add(Backend.pick(gateway, "code", "caption"));
            }
            return gateways;
        });
        backend.on("paymentController/getRequestParams", call -> {
            int memberId = call.memberId();
            String gateway = call.str(1);
            if (backend.rows("gateways", g -> Backend.s(g, "code").equals(gateway)).isEmpty()) {
                throw new Fail(400, "不支持的支付方式");
            }
            BigDecimal amount = BigDecimal.ZERO;
            JsonArray orderIds = new JsonArray();
            for (JsonElement id : call.list(0)) {
                JsonObject order = backend.need("orders", id.getAsLong(), "订单");
                if (Backend.r(order, "memberId") != memberId || !"NEW".equals(Backend.s(order, "status"))) {
                    throw new Fail(400, "订单 " + Backend.s(order, "orderNo") + " 不能支付");
                }
                amount = amount.add(order.get("totalPrice").getAsBigDecimal());
                orderIds.add(new JsonPrimitive(id.getAsLong()));
            }
            JsonObject payment = new JsonObject();
            payment.addProperty("memberId", memberId);
            payment.add("orderIds", orderIds);
            payment.addProperty("gateway", gateway);
            payment.addProperty("amount", amount);
            payment.addProperty("status", "WAITING");
            payment.addProperty("createTime", System.currentTimeMillis());
            backend.insert("payments", payment);
            String paymentNo = "PAY" + (100000 + Backend.r(payment, "id"));
            payment.addProperty("paymentNo", paymentNo);
            String notifyUrl = backend.url() + "/rpc/paymentController/notify";
            JsonObject params = new JsonObject();
            if ("ALIPAY".equals(gateway)) {
                // Unlike a real Alipay mobile payment string, this one carries no sign or
                // sign_type field; total_fee is the plain-text sum of the chosen orders'
                // totalPrice.
                params.addProperty("request_content", "service=\"mobile.securitypay.pay\"&partner=\"2088000000000000\""
                        + "&out_trade_no=\"" + paymentNo + "\"&subject=\"订单支付\"&total_fee=\"" + amount.toPlainString()
                        + "\"&notify_url=\"" + notifyUrl + "\"&payment_type=\"1\"&_input_charset=\"utf-8\"");
            } else {
                params.addProperty("appid", "YOUR_WECHAT_APP_ID");
                params.addProperty("partnerid", "1900000000");
                // WeChat Pay hands out prepayid from its unified-order call; here the payment
                // number is used in its place, so a test playing the gateway must send that same
                // number to notify.
                params.addProperty("prepayid", paymentNo);
                params.addProperty("package", "Sign=WXPay");
                params.addProperty("noncestr", Long.toHexString(Backend.r(payment, "createTime")));
                params.addProperty("timestamp", String.valueOf(Backend.r(payment, "createTime") / 1000));
                // This is not WeChat Pay's signature, which is an MD5 or HMAC-SHA256 digest over
                // the sorted parameters and the merchant key. It is only the upper-case hex of the
                // Java hashCode of paymentNo followed by the amount text.
                params.addProperty("sign", Integer.toHexString((paymentNo + amount).hashCode()).toUpperCase());
            }
            return params;
        });
        backend.on("paymentController/notify", call -> {
            String paymentNo = call.str(0);
            JsonObject payment = backend.rows("payments", p -> paymentNo != null && paymentNo.equals(Backend.s(p, "paymentNo")))
                    .stream().findFirst().orElseThrow(() -> new Fail(404, "支付单不存在"));
            if (!"TRADE_SUCCESS".equals(call.str(1))
                    || payment.get("amount").getAsBigDecimal().compareTo(new BigDecimal(call.str(2))) != 0) {
                throw new Fail(400, "支付未成功");
            }
            if ("WAITING".equals(Backend.s(payment, "status"))) {
                payment.addProperty("status", "PAID");
                for (JsonElement id : payment.getAsJsonArray("orderIds")) {
                    JsonObject order = backend.need("orders", id.getAsLong(), "订单");
                    if ("NEW".equals(Backend.s(order, "status"))) {
                        order.addProperty("status", "PAID");
                    }
                }
            }
            return "success";
        });
    }
}
