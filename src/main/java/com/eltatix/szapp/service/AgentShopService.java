/*
 * Declares /agentShopController form POSTs that fetch shop details, add a shop by agentShopNo,
 * fetch a ShopAgentReplaceModel and replace a shop. Each sends its QueryParameter as the form
 * field args.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.ShopAgentDetailModel;
import com.eltatix.szapp.model.ShopAgentReplaceModel;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Results go to an AbstractCallBack, so a JSESSIONID header is stored on success and failures
 * arrive as MyNetWorkError. Because each method returns void, every call is asynchronous.
 */
public interface AgentShopService {

    // attribute:
    // { agentShopId: "1", "menuItems": "HB,GWC" }
    // @return: menu、已代理数等
    // [/agentShopController/getShopDetail]
    @FormUrlEncoded
    @POST("/agentShopController/getShopDetail")
    void getShopDetail(@Field("args") QueryParameter param, AbstractCallBack<ShopAgentDetailModel> callBack);


    // attribute: {
    // "agentShopNo": "9UTF",
    // "menuItems": "HB,GWC"
    // }
    // @return String
    // [/agentShopController/addAgentShop]
    @FormUrlEncoded
    @POST("/agentShopController/addAgentShop")
    void addAgentShop(@Field("args") QueryParameter param, AbstractCallBack<String> callBack);

    // @attribute: {
    // "menuItems": "HB,GWC"
    // }
    // [/agentShopController/replaceShopList]
    @FormUrlEncoded
    @POST("/agentShopController/replaceShopList")
    void replaceShopList(@Field("args") QueryParameter param, AbstractCallBack<ShopAgentReplaceModel> callBack);

    // @attribute: {
    // "agentShopNo": "9UTF",
    // "menuItems": "HB,GWC"
    // }
    // [/agentShopController/replace]
    @FormUrlEncoded
    @POST("/agentShopController/replace")
    void replace(@Field("args") QueryParameter param, AbstractCallBack<Object> callBack);
}
