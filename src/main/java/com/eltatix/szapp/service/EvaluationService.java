/*
 * Retrofit interface for order evaluation. One GET lists the products of an order, and two form
 * POSTs each report an Integer through their callback.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.OrderProductModel;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface EvaluationService {

    /**
     * Takes a plain retrofit Callback rather than AbstractCallBack, and sends args in the URL
     * query string.
     */
    @GET("/evaluationController/getOrderProductByOrderId")
    void getOrderProductByOrderId(@Query("args") QueryParameter args,
                                  Callback<List<OrderProductModel>> callback);

    @FormUrlEncoded
    @POST("/evaluationController/add")
    void add(@Field("args") QueryParameter args,
             AbstractCallBack<Integer> callback);

    @FormUrlEncoded
    @POST("/evaluationController/evaluate")
    void evaluation(@Field("args") QueryParameter args,
                    AbstractCallBack<Integer> callback);
}
