/*
 * Declares one asynchronous Retrofit 1 call that posts the form-encoded "args" JSON to the
 * version-check path and decodes an UpdatePossibilityModel.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.UpdatePossibilityModel;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface SystemService {
    
    @FormUrlEncoded
    @POST("/appController/checkVersion")
    public void checkVersion(@Field("args") QueryParameter param, AbstractCallBack<UpdatePossibilityModel> callback);

}
