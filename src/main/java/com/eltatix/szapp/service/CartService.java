/*
 * Declares the /cartController endpoints for adding, listing, deleting and updating cart entries,
 * merging, and counting products. Most send their QueryParameter as the form field args.
 * getCartProduct and findCartProductNum instead put it in the query string of a POST.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.ShopModel;

import java.math.BigDecimal;
import java.util.List;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Query;

public interface CartService {

  // @param args {
  // "productSkuNo": "1", // Required
  // "buyCount": 1 // Required 购买数量，同一品物多个批次的数量累加至一行，不同品物另起一行
  // }
  // @return
  // [/cartController/add]
  @FormUrlEncoded
  @POST("/cartController/add")
  void add(@Field("args") QueryParameter param, AbstractCallBack<Integer> callBack);

  // @return {
  // shopList (List[ShopPO]): 品店数组
  // }
  // [/cartController/getCartProduct]
  @POST("/cartController/getCartProduct")
  void getCartProduct(@Query("args") QueryParameter param, AbstractCallBack<List<ShopModel>> callBack);

  // [/cartController/groupAlteringPurchases]
  @FormUrlEncoded
  @POST("/cartController/groupAlteringPurchases")
  void groupAlteringPurchases(@Field("args") QueryParameter param, AbstractCallBack<List<ShopModel>> callBack);

  // @param args {
  // "productSkuNo": "1", // Optional
  // "buyCount": 1, // Optional
  // "remove": false //Optional, ture代表删除该品物的所有批次
  // }
  // @return
  // [/cartController/delete]
  @FormUrlEncoded
  @POST("/cartController/delete")
  void delete(@Field("args") QueryParameter param, AbstractCallBack<Object> callBack);

  // [/cartController/updateProductNumber]
  @FormUrlEncoded
  @POST("/cartController/updateProductNumber")
  void updateProductNumber(@Field("args") QueryParameter param, AbstractCallBack<Integer> callBack);

  // [/cartController/updateAgentSymbol]
  @FormUrlEncoded
  @POST("/cartController/updateAgentSymbol")
  void updateAgentSymbol(@Field("args") QueryParameter param, AbstractCallBack<BigDecimal> callBack);

  // @param QueryParameter param
  // [/cartController/merge]
  @FormUrlEncoded
  @POST("/cartController/merge")
  void merge(@Field("args") QueryParameter param, AbstractCallBack<Integer> callBack);

  // [/cartController/findCartProductNum?args=]
  @POST("/cartController/findCartProductNum")
  void findCartProductNum(@Query("args") QueryParameter param, AbstractCallBack<Integer> callBack);

}
