/*
 * Declares product lookup, agent pricing and evaluation calls as asynchronous Retrofit 1 methods.
 * Each posts a form-encoded "args" value taken from QueryParameter.toString and decodes the reply
 * into the callback's type argument. Three methods decode DetailProductModel from different paths,
 * and two methods share one path.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.DetailProductModel;
import com.eltatix.szapp.model.ListProductModel;
import com.eltatix.szapp.model.ProductEvaluationModel;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ProductService {
	
	 @FormUrlEncoded
	    @POST("/productController/getOnlineProducts")
	public void getOnlineProducts(@Field("args") QueryParameter param, AbstractCallBack<List<ListProductModel>> callback); 
	
	 @FormUrlEncoded
	    @POST("/productController/getOnlineProduct")
	public void getOnlineProduct(@Field("args") QueryParameter param, AbstractCallBack<DetailProductModel> callback);
	 
	 @FormUrlEncoded
	    @POST("/productController/getOnlineProductById")
	 public void getOnlineProductDetails(@Field("args") QueryParameter param, AbstractCallBack<DetailProductModel> callback);
	 
	 @FormUrlEncoded
	    @POST("/productController/getDetail")
		public void getDetail(@Field("args") QueryParameter param, AbstractCallBack<DetailProductModel> callback);
	 
	 /**
	  * This shares its path and field with getAgentPriceByPIdAndNorms, so the server can tell the
	  * two apart only by the contents of the args array. The arguments built here decide which
	  * lookup runs.
	  */
	 @FormUrlEncoded
	    @POST("/productController/getAgentPrice")
	 public void getAgentPriceByItemId(@Field("args") QueryParameter param, AbstractCallBack<BigDecimal> callback); 
	 
	 @FormUrlEncoded
	    @POST("/productController/getAgentPrice")
	 public void getAgentPriceByPIdAndNorms(@Field("args") QueryParameter param, AbstractCallBack<BigDecimal> callback); 
 
	 /**
	  * This decodes a list of Integer, while isAgentNo below decodes a single Boolean.
	  */
	 @FormUrlEncoded
	 	@POST("/productController/getAgentNO")
	public void getAgentNo(@Field("args") QueryParameter param, AbstractCallBack<List<Integer>> callback);
	 
	 @FormUrlEncoded
	 	@POST("/productController/isAgentNO")
	 public void isAgentNo(@Field("args") QueryParameter param, AbstractCallBack<Boolean> callback);
	 
	 @FormUrlEncoded
	 	@POST("/productController/getEvaluationByProductId")
	 public void getEvaluationByProductId(@Field("args") QueryParameter param, AbstractCallBack<List<ProductEvaluationModel>> callback);
	 
	 /**
	  * The reply is decoded as a string-to-string map, so any numeric entry reaches the caller as
	  * text to parse.
	  */
	 @FormUrlEncoded
	  	@POST("/productController/getScoreCountByProductId")
	 public void getScoreCountByProductId(@Field("args") QueryParameter param, AbstractCallBack<Map<String,String>> callback);

}
