/*
 * Retrofit interface for signing in and out. Both calls POST a form-encoded args field to
 * /memberController. login decodes the reply as a MemberModel, while logout keeps it as a plain
 * Object.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.MemberModel;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface LoginService {

	@FormUrlEncoded
	@POST("/memberController/login")
	void login(@Field("args") QueryParameter args,
			AbstractCallBack<MemberModel> callback);

	@FormUrlEncoded
	@POST("/memberController/logout")
	void logout(@Field("args") QueryParameter args,
			AbstractCallBack<Object> callback);
}
