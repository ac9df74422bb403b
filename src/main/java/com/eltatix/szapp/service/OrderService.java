/*
 * Declares order and payment calls as asynchronous Retrofit 1 methods. Each posts a form-encoded
 * "args" field built from a QueryParameter's JSON text and decodes the reply into the callback's
 * type argument. Paths fall under two controllers, order and payment. The two payment calls decode
 * loose maps rather than model classes.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.CancelOrderResult;
import com.eltatix.szapp.model.LogisticsMessageModel;
import com.eltatix.szapp.model.OrderCountModel;
import com.eltatix.szapp.model.OrderModel;
import com.eltatix.szapp.model.OrderProductModel;
import com.eltatix.szapp.model.ShopModel;

import java.util.List;
import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface OrderService {
    
    /**
     * This decodes into a list of ShopModel, while submitOrder below decodes into a list of
     * OrderModel, so the two replies are handled by different callback types.
     */
    @FormUrlEncoded
    @POST("/orderController/toSubmit")
	public void toSubmit(@Field("args") QueryParameter param, AbstractCallBack<List<ShopModel>> callback);
    
    @FormUrlEncoded
    @POST("/orderController/submit")
	public void submitOrder(@Field("args") QueryParameter param, AbstractCallBack<List<OrderModel>> callback); 
    
    @FormUrlEncoded
    @POST("/orderController/findOrderById")
	public void findOrderById(@Field("args") QueryParameter param, AbstractCallBack<OrderModel> callback);
    
    @FormUrlEncoded
    @POST("/orderController/findOrdersByStatus")
	public void findOrdersByStatus(@Field("args") QueryParameter param, AbstractCallBack<List<OrderModel>> callback);
    
    @FormUrlEncoded
    @POST("/orderController/findOrderCount")
	public void findOrderCount(@Field("args") QueryParameter param, AbstractCallBack<OrderCountModel> callback);
    
    /**
     * The Java name says Unevaluation while the path says Unevaluated. Callers find it by the
     * method name, but the server only ever sees the path.
     */
    @FormUrlEncoded
    @POST("/orderController/findUnevaluatedOrders")
	public void findUnevaluationOrders(@Field("args") QueryParameter param, AbstractCallBack<List<OrderModel>> callback);
    
    @FormUrlEncoded
    @POST("/orderController/findOrderProductsOfMember")
	public void findOrderProductsOfMember(@Field("args") QueryParameter param, AbstractCallBack<List<OrderProductModel>> callback);
    
    @FormUrlEncoded
    @POST("/orderController/cancelOrder")
	public void cancelOrder(@Field("args") QueryParameter param,AbstractCallBack<CancelOrderResult> callback);
    
    @FormUrlEncoded
    @POST("/orderController/confirmOrder")
	public void confirmOrder(@Field("args") QueryParameter param, AbstractCallBack<Object> callback);
    
    /**
     * Each gateway arrives as a string-to-string map, so its fields are read by key with no
     * compile-time check on names or presence.
     */
    @FormUrlEncoded
    @POST("/paymentController/getGateways")
	public void getGateways(@Field("args") QueryParameter param, AbstractCallBack<List<Map<String, String>>> callback);
    
    /**
     * Values are typed Object, so every entry read from this map has to be cast by the caller
     * before use.
     */
    @FormUrlEncoded
    @POST("/paymentController/getRequestParams")
	public void getRequestParams(@Field("args") QueryParameter param, AbstractCallBack<Map<String, Object>> callback);
    
    @FormUrlEncoded
	@POST("/orderController/hasPaidOrder")
	public void hasPaidOrder(@Field("args") QueryParameter param, AbstractCallBack<Boolean> callback);
	
	/**
	 * The Java name is delOrder but the path is deleteOrder. The reply is decoded as Object, so no
	 * typed result reaches the caller.
	 */
	@FormUrlEncoded
	@POST("/orderController/deleteOrder")
	public void delOrder(@Field("args") QueryParameter param, AbstractCallBack<Object> callback);
	
	/**
	 * This decodes a list of logistics message models from the order controller, not the payment
	 * controller.
	 */
	@FormUrlEncoded
	@POST("/orderController/getLogisticsMessages")
	public void getLogisticsMessages(@Field("args") QueryParameter param, AbstractCallBack<List<LogisticsMessageModel>> callback);

	
    }
