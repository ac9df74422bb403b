/*
 * Retrofit interface for home-screen content. Every method issues a GET with args in the URL query
 * string and receives the decoded reply in an AbstractCallBack. schemeController serves carousels,
 * shortcuts, activity floors and recommendations. productController and shopController serve the
 * shared-top products and shops.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.CarouselGroupModel;
import com.eltatix.szapp.model.FloorModel;
import com.eltatix.szapp.model.HomeBlockModel;
import com.eltatix.szapp.model.ProductModel;
import com.eltatix.szapp.model.ShopModel;
import com.eltatix.szapp.model.Shortcut;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

public interface HomeService {

	/**
	 * Decodes to the List<CarouselGroupModel> type that HomeAdService.show accepts.
	 */
	@GET("/schemeController/getHomeCarousels")
	void getCarouselGroups(
			@Query("args") QueryParameter args,
			AbstractCallBack<List<CarouselGroupModel>> callback);

	@GET("/schemeController/getHomeExclusiveProducts")
	void getExclusiveProducts(
			@Query("args") QueryParameter args,
			AbstractCallBack<List<ProductModel>> callback);

	@GET("/schemeController/getHomeShortcuts")
	void getHomeShortcuts(
			@Query("args") QueryParameter args,
			AbstractCallBack<List<Shortcut>> callback);

	@GET("/schemeController/getHomeActivity")
	void getActivityFloors(
			@Query("args") QueryParameter args,
			AbstractCallBack<List<FloorModel>> callback);

	/**
	 * Requests getHomeActivityBlock and decodes a single HomeBlockModel, whereas getActivityFloors
	 * decodes a list of FloorModel.
	 */
	@GET("/schemeController/getHomeActivityBlock")
	void getFloors(
			@Query("args") QueryParameter args,
			AbstractCallBack<HomeBlockModel> callback);

	/**
	 * The reply is a bare String, decoded separately from the product list that
	 * getRecommendedProducts fetches.
	 */
	@GET("/schemeController/getRecommendedProductBlockTitle")
	void getRecommendedProductBlockTitle(
			@Query("args") QueryParameter args,
			AbstractCallBack<String> callback);

	@GET("/schemeController/getRecommendedProducts")
	void getRecommendedProducts(
			@Query("args") QueryParameter args,
			AbstractCallBack<List<ProductModel>> callback);

	/**
	 * getSharedTop exists under both productController and shopController. This method decodes
	 * products, and getShareTopShop below decodes shops.
	 */
	@GET("/productController/getSharedTop")
	void getShareTopProduct(
			@Query("args") QueryParameter args,
			AbstractCallBack<List<ProductModel>> callback);
	
	@GET("/productController/getMobileSpecial")
	void getMobileSpecial(
			@Query("args") QueryParameter args,
			AbstractCallBack<List<ProductModel>> callback);

	@GET("/shopController/getSharedTop")
	void getShareTopShop(
			@Query("args") QueryParameter args,
			AbstractCallBack<List<ShopModel>> callback);

}
