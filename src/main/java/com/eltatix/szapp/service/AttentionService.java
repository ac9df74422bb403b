package com.eltatix.szapp.service;

import com.eltatix.szapp.model.AttentionModel;

import java.util.List;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * 品物关注IF
 * 
 */
public interface AttentionService {

  // @form args {
  // product_no*: "varchar(10)"
  // }
  // @return
  // [/productAttentionController/add?args=]
  @FormUrlEncoded
  @POST("/productAttentionController/add")
  void add(@Field("args") QueryParameter param, AbstractCallBack<Boolean> callBack);

  // @form args {
  // product_no*: "varchar(10)"
  // }
  // @return boolean
  // [/productAttentionController/del?args=]
  @FormUrlEncoded
  @POST("/productAttentionController/del")
  void del(@Field("args") QueryParameter param, AbstractCallBack<Boolean> callBack);

  // @form args {
  // noPages : "int"
  // nextPage: "int"
  // }
  // @return List<attentionModel>
  // [/productAttentionController/products?args=]
  @FormUrlEncoded
  @POST("/productAttentionController/products")
  void products(@Field("args") QueryParameter param, AbstractCallBack<List<AttentionModel>> callBack);

  // @form args {
  // attendanceNo : "varchar(36)"
  // }
  // @return boolean
  // [/productAttentionController/reverse?args=]
  @FormUrlEncoded
  @POST("/productAttentionController/reverse")
  void reverse(@Field("args") QueryParameter param, AbstractCallBack<Boolean> callBack);

  // @form args{
  // productNo : "varchar(10)"
  // }
  // @return boolean
  // [/productAttentionController/isAttentive?args=]
  @FormUrlEncoded
  @POST("/productAttentionController/isAttentive")
  void isAttentd(@Field("args") QueryParameter param, AbstractCallBack<Boolean> callBack);
}
