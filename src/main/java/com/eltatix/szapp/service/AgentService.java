package com.eltatix.szapp.service;

import com.eltatix.szapp.model.AgencyModel;
import com.eltatix.szapp.model.AgentModel;
import com.eltatix.szapp.model.Bank;
import com.eltatix.szapp.model.FriendAgentItemModel;
import com.eltatix.szapp.model.FriendOwnedAgentItemModel;
import com.eltatix.szapp.model.ListShopModel;
import com.eltatix.szapp.model.MyAgentItemModel;
import com.eltatix.szapp.model.SiteMessageModel;

import java.util.List;
import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Every method posts the QueryParameter as the form field args. Results come through
 * AbstractCallBack, so each failure is turned into a MyNetWorkError and any JSESSIONID header is
 * stored. getBankCodeMap and getBankCodeMap2 post to the same path and differ only in how the body
 * is parsed: a list of Bank or a raw map. commit uses a raw AbstractCallBack, so its result is
 * untyped. The interface has two replace-style calls on different controllers,
 * agentActionController here and agentShopController in AgentShopService.
 */
public interface AgentService {

    // @form Map<String, String> param
    // @return List<AgentedShop>
    // @url(name = "取得客户", note = "")
    // [/socialAgentController/agentedShops?args=]
    @FormUrlEncoded
    @POST("/socialAgentController/agentedShops")
    void agentedShops(@Field("args") QueryParameter param, AbstractCallBack<List<ListShopModel>> callBack);

    // @return Agent
    // @url(name = "推客资格的申请", note = "")
    // [/agentController/applyAgent]
    @FormUrlEncoded
    @POST("/agentController/applyAgent")
    void applyAgent(@Field("args") QueryParameter param, AbstractCallBack<AgentModel> callBack);

    // @url(name = "获取银行数据信息", note = "")
    // [/agentController/getBankCodeMap]
    @FormUrlEncoded
    @POST("/agentController/getBankCodeMap")
    void getBankCodeMap2(@Field("args") QueryParameter param, AbstractCallBack<Map<String, Object>> callBack);

    // @return List<BankCode>
    // @url(name = "获取银行数据信息", note = "")
    // [/agentController/getBankCodeMap]
    @FormUrlEncoded
    @POST("/agentController/getBankCodeMap")
    void getBankCodeMap(@Field("args") QueryParameter param, AbstractCallBack<List<Bank>> callBack);

    // @param args.sendtype 1:推客email; 2:提现
    // "align": "manual",
    // "id": "...",
    // "withdrawAccountModel": {
    // "bankCode": "ICBC",
    // "bankAddress": "...",
    // "accountName": "...",
    // "accountNumber": "..."
    // }
    // @return
    // @url(name = "插入验证码", note = "hint message:平台会向您的邮箱发送验证码 (推客institutionCode=‘G0201’)")
    // [/agentController/sendCode]
    @FormUrlEncoded
    @POST("/agentController/sendCode")
    void sendCode(@Field("args") QueryParameter param, AbstractCallBack<Long> callBack);

    // @param args {
    // withdrawAccountModel {
    // bankCode: 'ICBC',
    // bankAddress: '...',
    // accountName : '...',
    // accountNumber: '...'
    // }
    // verifyCode: '...',
    // remitId: '1',
    // accountName: '...'
    // }
    // @return
    // @url(name = " 提交收款账户信息 ", note = "校验验证码并更新推客收款信息")
    // [/agentActionController/commit]
    @FormUrlEncoded
    @POST("/agentActionController/commit")
    void commit(@Field("args") QueryParameter param, AbstractCallBack callBack);

    // @param args: {
    // "type" required: <type: 1:推客邮箱地址; 2:推客手机号码>
    // "agentNo" required: "9DDJ" //推客号, 仅限'B'/'L'路线
    // }
    // [/agentController/getPublicity]
    @FormUrlEncoded
    @POST("/agentController/getPublicity")
    void getPublicity(@Field("args") QueryParameter param, AbstractCallBack<Map<String, Boolean>> callBack);

    // [/agentController/reversePublicMobilePhone]
    @FormUrlEncoded
    @POST("/agentController/reversePublicMobilePhone")
    void reversePublicMobilePhone(@Field("args") QueryParameter param, AbstractCallBack<Object> callBack);

    // [/agentController/reversePublicAgentNo]
    @FormUrlEncoded
    @POST("/agentController/reversePublicAgentNo")
    void reversePublicAgentNo(@Field("args") QueryParameter param, AbstractCallBack<Object> callBack);

    // @param args {
    // "agentNo": "KGAJ", // Required:推客号
    // "menuItems": "HB,GWC" // Optional: 可选含HB=购物车, GWC=会话
    // }
    // @return
    // @url(name = "替换我的推客", note = "")
    // [/agentActionController/replace]
    @FormUrlEncoded
    @POST("/agentActionController/replace")
    void replace(@Field("args") QueryParameter param, AbstractCallBack<Object> callBack);

    // @param args {
    // "agentNo": "KGAJ", // Required:推客号
    // "menuItems": "HB,GWC" // Optional: 可选含HB=购物车, GWC=会话
    // }
    // @return menu <真假推荐>{
    // "isAgentVerify": true,
    // "agentPerson": null,
    // "agentShop": {
    // "shopId": "...",
    // "shopName": "...",
    // "province": "...",
    // "checkTel": null
    // },
    // "agency": {
    // "agentNo": "...",
    // "mobilePhone": "...",
    // "email": "...",
    // "personHeadImgId": "...",
    // "socialMedia": "...",
    // "socialMediaId": "...",
    // "socialUserName": "...",
    // "socialPriceScope": "...",
    // "introduction": "...",
    // "recommendReasons": [ ... ]
    // }
    // }
    // [/agentActionController/prepare]
    @FormUrlEncoded
    @POST("/agentActionController/prepare")
    void prepare(@Field("args") QueryParameter param, AbstractCallBack<Map<String, Object>> callBack);

    // @param
    // @return list<agency><recommendReasons>
    // @url(name = "推荐推客", note = "")
    // [/agentActionController/getRecommended]
    @FormUrlEncoded
    @POST("/agentActionController/getRecommended")
    void getRecommended(@Field("args") QueryParameter param, AbstractCallBack<List<AgencyModel>> callBack);

    // @attribute
    // @return list<agency><recommendReasons>
    // @url(name = "推荐推客", note = "")
    // [/agentController/agencies]
    @FormUrlEncoded
    @POST("/agentController/agencies")
    void agencies(@Field("args") QueryParameter param, AbstractCallBack<List<AgencyModel>> callBack);

    // @attribute args: {
    // "menuItem": "HB"
    // }
    // @return menu <真假推荐>
    // @url(name = "我的推荐", note = "menuItem字段的唯一值：HB(购物车),HXM(会话)")
    // [/socialMineController/myAgentItems]
    @FormUrlEncoded
    @POST("/socialMineController/myAgentItems")
    void myAgentItems(@Field("args") QueryParameter param, AbstractCallBack<List<MyAgentItemModel>> callBack);

    /**
     * Posts to /socialAgentController/findFriendAgentItems; the body must parse as a list of
     * FriendAgentItemModel.
     */
    @FormUrlEncoded
    @POST("/socialAgentController/findFriendAgentItems")
    void findFriendAgentItems(@Field("args") QueryParameter param,
                              AbstractCallBack<List<FriendAgentItemModel>> callBack);

    /**
     * The method name differs from the path: this posts to
     * /socialAgentController/findOwnedAgentItems, and the body must parse as a list of
     * FriendOwnedAgentItemModel.
     */
    @FormUrlEncoded
    @POST("/socialAgentController/findOwnedAgentItems")
    void findFriendOwnedAgentItems(@Field("args") QueryParameter param,
                                   AbstractCallBack<List<FriendOwnedAgentItemModel>> callBack);

    // @attribute
    // @return SiteMessage[]
    // @url(name = "取得站内信息列表", note = "")
    // [/socialMineController/findSiteMessages]
    @FormUrlEncoded
    @POST("/socialMineController/findSiteMessages")
    void findSiteMessages(@Field("args") QueryParameter param, AbstractCallBack<List<SiteMessageModel>> callBack);

    // @attribute
    // [/socialMineController/readSiteMessage]
    @FormUrlEncoded
    @POST("/socialMineController/readSiteMessage")
    void readSiteMessage(@Field("args") QueryParameter param, AbstractCallBack<SiteMessageModel> callBack);

    // @attribute
    // [/socialMineController/deleteSiteMessage]
    @FormUrlEncoded
    @POST("/socialMineController/deleteSiteMessage")
    void deleteSiteMessage(@Field("args") QueryParameter param, AbstractCallBack<Object> callBack);

    // @attribute
    // [/socialMineController/countUnreadSiteMessage]
    @FormUrlEncoded
    @POST("/socialMineController/countUnreadSiteMessage")
    void countUnreadSiteMessage(@Field("args") QueryParameter param, AbstractCallBack<Integer> callBack);

    // [/agentController/getValidNickname]
    @FormUrlEncoded
    @POST("/agentController/getValidNickname")
    void getValidNickname(@Field("args") QueryParameter param, AbstractCallBack<String> callBack);

    // [/agentController/release]
    @FormUrlEncoded
    @POST("/agentController/release")
    void release(@Field("args") QueryParameter param, AbstractCallBack<Object> callBack);

    // [/agentController/center]
    @FormUrlEncoded
    @POST("/agentController/center")
    void center(@Field("args") QueryParameter param, AbstractCallBack<Map<String, Object>> callBack);

    /**
     * This and the three checks below each expect a bare boolean body. A body that cannot be
     * converted to Boolean goes to failure, not successful.
     */
    @FormUrlEncoded
    @POST("/agentController/isAgentedProduct")
    void isAgentedProduct(@Field("args") QueryParameter param, AbstractCallBack<Boolean> callBack);

    /**
     * Uses the same form-field args convention as the other checks; the interface fixes no
     * required keys for it.
     */
    @FormUrlEncoded
    @POST("/agentController/isAgent")
    void isAgent(@Field("args") QueryParameter param, AbstractCallBack<Boolean> callBack);

    /**
     * Posts to /agentController/isAgentedShop and returns a single Boolean for the args sent.
     */
    @FormUrlEncoded
    @POST("/agentController/isAgentedShop")
    void isAgentedShop(@Field("args") QueryParameter param, AbstractCallBack<Boolean> callBack);

    /**
     * Posts to /agentController/hasAgentedShop and returns a single Boolean for the args sent.
     */
    @FormUrlEncoded
    @POST("/agentController/hasAgentedShop")
    void hasAgentedShop(@Field("args") QueryParameter param, AbstractCallBack<Boolean> callBack);
}
