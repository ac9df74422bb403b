package com.eltatix.szapp.alipay;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * For tests only: the Alipay side that a test may switch to paid. Unpaid, the stand-in answers as
 * it does; paid, the payment succeeds: the gateway sends its notification to the order string's
 * notify_url, then the SDK answers 9000. Used with
 * {@code @Config(shadows = AlipayGateway.class, instrumentedPackages = "com.alipay.sdk")}.
 */
@Implements(PayTask.class)
public class AlipayGateway {

    public static volatile boolean paid;

    @RealObject private PayTask real;

    @Implementation
    protected String pay(String orderInfo, boolean showLoading) {
        if (!paid) {
            return reflector(Stand_in.class, real).pay(orderInfo, showLoading);
        }
        String args = "[\"" + field(orderInfo, "out_trade_no") + "\",\"TRADE_SUCCESS\",\"" + field(orderInfo, "total_fee") + "\"]";
        try {
            HttpURLConnection post = (HttpURLConnection) new URL(field(orderInfo, "notify_url")).openConnection();
            post.setDoOutput(true);
            try (OutputStream out = post.getOutputStream()) {
                out.write(("args=" + URLEncoder.encode(args, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            if (post.getResponseCode() != 200) {
                return "resultStatus={4000};memo={notify refused};result={}";
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return "resultStatus={9000};memo={};result={out_trade_no=\"" + field(orderInfo, "out_trade_no") + "\"}";
    }

    private static String field(String orderInfo, String name) {
        Matcher m = Pattern.compile(name + "=\"([^\"]*)\"").matcher(orderInfo);
        return m.find() ? m.group(1) : "";
    }

    @ForType(PayTask.class)
    interface Stand_in {
        @Direct
        String pay(String orderInfo, boolean showLoading);
    }
}
