/*
 * Declares shop lookup and shop attention calls as asynchronous Retrofit 1 methods, each posting a
 * form-encoded "args" field built from QueryParameter. The first four take AbstractCallBack. The
 * five attention calls take the plain Retrofit Callback, so their success and failure go straight
 * to the caller's Callback.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.ListProductModel;
import com.eltatix.szapp.model.ShopAttentionModel;
import com.eltatix.szapp.model.ShopModel;
import com.eltatix.szapp.model.ShopProductCategory;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ShopService {
    
    @FormUrlEncoded
    @POST("/shopController/getShopById")
    public void getShopById(@Field("args") QueryParameter param, AbstractCallBack<ShopModel> callback);
    
    @FormUrlEncoded
    @POST("/shopController/getShopOnlineProducts")
    public void getShopOnlineProducts(@Field("args") QueryParameter param, AbstractCallBack<List<ListProductModel>> callback);
    
    /**
     * This decodes into a map from string keys to lists of categories, so the result is nested one
     * level deeper than the other lookups.
     */
    @FormUrlEncoded
    @POST("/shopController/getShopProductCategoryByShopId")
    public void getShopCategoryByShopId(@Field("args") QueryParameter param,
    		AbstractCallBack<Map<String, List<ShopProductCategory>>> callback);
    
    @FormUrlEncoded
    @POST("/shopController/getUiScheme")
    public void getUiScheme(@Field("args") QueryParameter param, AbstractCallBack<Map<String, Object>> callback);
    
    @FormUrlEncoded
	@POST("/shopAttentionController/shops")
	public void shops(@Field("args") QueryParameter param, Callback<List<ShopAttentionModel>> callback);
	
	@FormUrlEncoded
	@POST("/shopAttentionController/reverse")
	public void reverse(@Field("args") QueryParameter param, Callback<Boolean> callback);
	
	/**
	 * The Java name isAttentd and the path isAttened are spelled differently. Only the path
	 * spelling is what the server receives.
	 */
	@FormUrlEncoded
	@POST("/shopAttentionController/isAttened")
	public void isAttentd(@Field("args") QueryParameter param, Callback<Boolean> callback);
	
	@FormUrlEncoded
	@POST("/shopAttentionController/add")
	public void add(@Field("args") QueryParameter param, Callback<Boolean> callback);
	
	@FormUrlEncoded
	@POST("/shopAttentionController/del")
	public void del(@Field("args") QueryParameter param, Callback<Boolean> callback);

}
