package com.eltatix.szapp.service;

import com.eltatix.szapp.model.BrandAttentionModel;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * 品牌关注IF
 *
 */
public interface BrandAttentionService {

  // [/brandAttentionController/del?args=]
  @FormUrlEncoded
  @POST("/brandAttentionController/del")
  void del(@Field("args") QueryParameter param,Callback<Boolean> callBack);

  // [/brandAttentionController/brands?args=]
  @FormUrlEncoded
  @POST("/brandAttentionController/brands")
  void brands(@Field("args") QueryParameter param,Callback<List<BrandAttentionModel>> callBack);
}
