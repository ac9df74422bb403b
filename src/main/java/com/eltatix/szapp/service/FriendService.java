/*
 * Retrofit interface for the friend list under /socialFriendController. Each method POSTs a
 * form-encoded args field and receives its decoded reply in an AbstractCallBack, with members
 * represented as SocialMember. Counting and listing new entries, listing, searching and fetching
 * members, editing a remark name, and attending, ignoring or unattending are separate, independent
 * calls.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.SocialMember;

import java.util.List;
import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface FriendService {

    /**
     * Returns only the Integer count, so a caller can learn it without fetching the SocialMember
     * list that findNew returns.
     */
    @FormUrlEncoded
    @POST("/socialFriendController/countNew")
    void countNew(
            @Field("args") QueryParameter args,
            AbstractCallBack<Integer> callback);

    @FormUrlEncoded
    @POST("/socialFriendController/findNew")
    void findNew(
            @Field("args") QueryParameter args,
            AbstractCallBack<List<SocialMember>> callback);

    @FormUrlEncoded
    @POST("/socialFriendController/list")
    void list(
            @Field("args") QueryParameter args,
            AbstractCallBack<List<SocialMember>> callback);

    /**
     * Posts to matchMobilePhones and decodes the reply as a map from String to Boolean.
     */
    @FormUrlEncoded
    @POST("/socialFriendController/matchMobilePhones")
    void matchMobilePhone(
            @Field("args") QueryParameter args,
            AbstractCallBack<Map<String,Boolean>> callback);

    /**
     * Same shape as list: a form POST whose reply is decoded as a list of SocialMember.
     */
    @FormUrlEncoded
    @POST("/socialFriendController/findMembers")
    void findMenbers(
            @Field("args") QueryParameter args,
            AbstractCallBack<List<SocialMember>> callback);

    @FormUrlEncoded
    @POST("/socialFriendController/findMember")
    void findMember(
            @Field("args") QueryParameter args,
            AbstractCallBack<SocialMember> callback);

    @FormUrlEncoded
    @POST("/socialFriendController/updateRemarkName")
    void updateRemarkName(
            @Field("args") QueryParameter args,
            AbstractCallBack<Boolean> callback);

    /**
     * attend decodes a Boolean reply. ignore and unattend use raw callbacks with no typed result.
     */
    @FormUrlEncoded
    @POST("/socialFriendController/attend")
    void attend(
            @Field("args") QueryParameter args,
            AbstractCallBack<Boolean> callback);

    @FormUrlEncoded
    @POST("/socialFriendController/ignore")
    void ignore(
            @Field("args") QueryParameter args,
            AbstractCallBack callback);

    @FormUrlEncoded
    @POST("/socialFriendController/unattend")
    void unattend(
            @Field("args") QueryParameter args,
            AbstractCallBack callback);

    /**
     * Decodes one SocialMember, not a list.
     */
    @FormUrlEncoded
    @POST("/socialFriendController/findOfficial")
    void findOfficial(
            @Field("args") QueryParameter args,
            AbstractCallBack<SocialMember> callback);

}
