/*
 * Declares the member-account calls as asynchronous Retrofit 1 methods: each returns void and
 * takes a QueryParameter whose JSON text becomes the single "args" value. The callback's type
 * argument sets what the reply is decoded into. Most calls post "args" as a form field, but the
 * two browsed-log reads send it as a URL query parameter. Not every path sits under the member
 * controller; some go to the browsed-log, product and social controllers.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.ListArticleModel;
import com.eltatix.szapp.model.ViewBrowsedProduct;

import java.util.List;
import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface MemberService {
	@FormUrlEncoded
	@POST("/memberController/step1")
	public void step1(@Field("args") QueryParameter param, AbstractCallBack<Object> callback);
	
	@FormUrlEncoded
	@POST("/memberController/step2")
	public void step2(@Field("args") QueryParameter param, AbstractCallBack<Object> callback);
	
	@FormUrlEncoded
	@POST("/memberController/updateProfile")
	public void updateProfile(@Field("args") QueryParameter param, AbstractCallBack<Object> callback);
	
	/**
	 * A GET request carries no body, so there is no FormUrlEncoded here and args is URL-encoded
	 * into the query string instead.
	 */
	@GET("/browsedLogController/getBrowsedProductsOfMember")
	public void getBrowsedLog(@Query("args") QueryParameter param, AbstractCallBack<List<ViewBrowsedProduct>> callback);
	
	/**
	 * This uses the same query-string transport and result type as getBrowsedLog, so the two
	 * differ only in the server path and in what the args array holds.
	 */
	@GET("/browsedLogController/getBrowsedProductsByIds")
	public void getBrowsedLogByIds(@Query("args") QueryParameter param, AbstractCallBack<List<ViewBrowsedProduct>> callback);
	
	@FormUrlEncoded
	@POST("/browsedLogController/del")
	public void delBrowsedLog(@Field("args") QueryParameter param, AbstractCallBack<Boolean> callback);
	
	/**
	 * Although it is declared among the member calls, this posts to the product controller and
	 * decodes only a Boolean.
	 */
	@FormUrlEncoded
	@POST("/productController/mergeBrowsedProduct")
	public void mergeBrowsedLog(@Field("args") QueryParameter param, AbstractCallBack<Boolean> callback);
	
	@FormUrlEncoded
	@POST("/memberController/isExistingPhone")
	public void isExistingPhone(@Field("args") QueryParameter param, AbstractCallBack<Boolean> callback);
	
	@FormUrlEncoded
	@POST("/memberController/sendSms")
	public void sendSms(@Field("args") QueryParameter param, AbstractCallBack<Long> callback); 
	
	@FormUrlEncoded
	@POST("/memberController/resendSms")
	public void resendSms(@Field("args") QueryParameter param, AbstractCallBack<Object> callback); 
	
	/**
	 * Steps one and two of the forgot-password calls decode a string-to-string map, while steps
	 * three and four decode an Integer, so each step needs a callback of its own type.
	 */
	@FormUrlEncoded
    @POST("/memberController/forgotPasswordStep1")
	public void forgotPasswordStep1(@Field("args") QueryParameter param, AbstractCallBack<Map<String, String>> callback);
	
	@FormUrlEncoded
    @POST("/memberController/forgotPasswordStep2")
	public void forgotPasswordStep2(@Field("args") QueryParameter param, AbstractCallBack<Map<String, String>> callback); 
	
	@FormUrlEncoded
    @POST("/memberController/forgotPasswordStep3")
	public void forgotPasswordStep3(@Field("args") QueryParameter param, AbstractCallBack<Integer> callback);
	
	@FormUrlEncoded
    @POST("/memberController/forgotPasswordStep4")
	public void forgotPasswordStep4(@Field("args") QueryParameter param, AbstractCallBack<Integer> callback);
	
	@FormUrlEncoded
    @POST("/memberController/resendEmail")
	public void resendEmail(@Field("args") QueryParameter param, AbstractCallBack<Integer> callback);
	
	/**
	 * This posts to the social controller and decodes a list of article models.
	 */
	@FormUrlEncoded
	@POST("/socialMineController/findFavoriteArticles")
	public void findFavoriteArticles(@Field("args") QueryParameter param, AbstractCallBack<List<ListArticleModel>> callback); 

}
