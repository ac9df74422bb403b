/*
 * Single shared object that sends WeChat Pay requests and holds a list of orders between callers.
 * getInstance creates it once, keeping the first context it is given and an IWXAPI from
 * WxUtils.registerWxApi. sendPayReq fills a PayReq from a map of server-supplied fields and sends
 * it only if WeChat is installed. The order list is set, replaced or read through the three model
 * methods.
 */
package com.eltatix.szapp.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.eltatix.szapp.model.OrderModel;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 微信支付管理类（单例）
 */
public class WXPayManager {
    private IWXAPI wxApi;
    private Context context;
    private static WXPayManager instance;
    private List<OrderModel> models;

    /**
     * The context from the first getInstance call is kept for the object's whole life; contexts
     * passed later are ignored.
     */
    private WXPayManager(Context context) {
        this.context = context;
        this.wxApi = WxUtils.registerWxApi(context);
    }

    public static synchronized WXPayManager getInstance(Context context) {
        if (instance == null) {
            instance = new WXPayManager(context);
        }
        return instance;
    }

    /**
     * The map needs all seven keys used below; a missing key gives a null value whose toString()
     * throws NullPointerException.
     */
    public void sendPayReq(Map<String, Object> map) {
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(context, "您还没安装微信，暂不能进行此操作", Toast.LENGTH_SHORT).show();
            return;
        }
        PayReq req = new PayReq();
        req.appId = map.get("appid").toString();// 微信开放平台审核通过的应用APPID
        req.partnerId = map.get("partnerid").toString();// 微信支付分配的商户号
        req.prepayId = map.get("prepayid").toString();// 预支付订单
        req.packageValue = map.get("package").toString();
        req.nonceStr = map.get("noncestr").toString();// 随机字符串，不长于32位
        req.timeStamp = map.get("timestamp").toString();
        req.sign = map.get("sign").toString();

        wxApi.sendReq(req);
    }

    public List<OrderModel> getModels() {
        // When nothing has been set, a fresh empty list is returned but not stored, so adding to
        // it does not change this object's state.
        return models == null ? new ArrayList<OrderModel>() : models;
    }

    public void setModels(List<OrderModel> models) {
        this.models = models;
    }

    public void addModels(OrderModel model) {
        // Replaces any earlier list, so after this call the list holds only the given model.
        models = new ArrayList<>();
        models.add(model);
    }
}
