package com.eltatix.szapp.service;

import com.eltatix.szapp.model.ActivityModel;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * 活动推荐调用
 */
public interface ActivityService {

    // [/activityController/find?args=]
    @GET("/activityController/find")
    void findActivity(@Query("args") QueryParameter queryParameter, AbstractCallBack<ActivityModel> callBack);

    // [/activityController/findList?args=]
    @GET("/activityController/findList")
    void findActivityList(@Query("args") QueryParameter queryParameter, AbstractCallBack<List<ActivityModel>> callBack);
}
