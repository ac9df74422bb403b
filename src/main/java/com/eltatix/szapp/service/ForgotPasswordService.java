/*
 * Retrofit interface for password recovery. Separate calls check one account detail each, send or
 * resend a verification code, check that code and reset the password, each replying through an
 * AbstractCallBack. No call order is enforced here.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.ForgotPasswordVerifyResult;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Query;

public interface ForgotPasswordService {

    @POST("/forgotPasswordController/isValidVerifyCode")
    void isValidVerifyCode(
            @Query("args") QueryParameter args,
            AbstractCallBack<Boolean> callback);

    /**
     * sendSms and resendSms are the only calls here that send args as a form field. sendSms
     * decodes its reply as a Long.
     */
    @FormUrlEncoded
    @POST("/forgotPasswordController/sendVerifyCode")
    void sendSms(
            @Field("args") QueryParameter args,
            AbstractCallBack<Long> callback);

    @FormUrlEncoded
    @POST("/forgotPasswordController/resendVerifyCode")
    void resendSms(
            @Field("args") QueryParameter args,
            AbstractCallBack<Object> callback);

    @POST("/forgotPasswordController/resetPassword")
    void resetPassword(
            @Query("args") QueryParameter args,
            AbstractCallBack callback);

    @POST("/forgotPasswordController/verifyMobilePhone")
    void verifyMobilePhone(
            @Query("args") QueryParameter args,
            AbstractCallBack<ForgotPasswordVerifyResult> callback);

    @POST("/forgotPasswordController/verifyEmail")
    void verifyEmail(
            @Query("args") QueryParameter args,
            AbstractCallBack<ForgotPasswordVerifyResult> callback);

    @POST("/forgotPasswordController/verifyUsername")
    void verifyUsername(
            @Query("args") QueryParameter args,
            AbstractCallBack<ForgotPasswordVerifyResult> callback);

    /**
     * Unlike the other verify calls, this reply is decoded as a plain Object rather than a
     * ForgotPasswordVerifyResult.
     */
    @POST("/forgotPasswordController/verifyBankAccount")
    void verifyBankAccount(
            @Query("args") QueryParameter args,
            AbstractCallBack<Object> callback);

    @POST("/forgotPasswordController/verifyMemberType")
    void verifyMemberType(
            @Query("args") QueryParameter args,
            AbstractCallBack<ForgotPasswordVerifyResult> callback);
}
