/*
 * Retrofit interface for course articles and the attention list. Each method sends a
 * QueryParameter as the args value and reports back through an AbstractCallBack, whose type
 * argument sets how the reply is decoded.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.CourseArticleModel;

import java.util.List;
import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface CourseArticleService {

    @GET("/courseController/find")
    void find(@Query("args") QueryParameter args,
              AbstractCallBack<List<CourseArticleModel>> callback);

    /**
     * Posts to getPreviousAndNext and decodes the reply as a map from String keys to
     * CourseArticleModel.
     */
    @FormUrlEncoded
    @POST("/courseController/getPreviousAndNext")
    void getNext(@Field("args") QueryParameter args,
                 AbstractCallBack<Map<String, CourseArticleModel>> callback);

    @FormUrlEncoded
    @POST("/courseController/attentionList")
    void getAttentionList(@Field("args") QueryParameter args,
                          AbstractCallBack<List<CourseArticleModel>> callback);

    /**
     * The raw AbstractCallBack, also used by add, fixes no result type for the reply.
     */
    @FormUrlEncoded
    @POST("/courseController/attentionDelete")
    void delete(@Field("args") QueryParameter args,
                AbstractCallBack callback);

    @FormUrlEncoded
    @POST("/courseController/attentionAdd")
    void add(@Field("args") QueryParameter args,
             AbstractCallBack callback);

    @FormUrlEncoded
    @POST("/courseController/isAttened")
    void isAttened(@Field("args") QueryParameter args,
                   AbstractCallBack<Boolean> callback);

}
