/*
 * Declares a Retrofit interface for the social-contacts endpoints. Every method POSTs one
 * form-encoded field named args, built from a QueryParameter, to a path under
 * /socialContactsController, and hands the decoded reply to the Callback passed last. The methods
 * return void, so results arrive only through that callback and the caller is not blocked. The
 * type argument of each Callback decides how the response body is decoded: for example a list of
 * Friend, a single Friend, a count or a map of preference flags. The interface holds no state and
 * the code imposes no call order, so each call stands on its own.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.ChannelModel;
import com.eltatix.szapp.model.Friend;
import com.eltatix.szapp.model.MemberModel;

import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ContactsService {

	/**
	 * 获取通讯录共享的好友
	 */
	@FormUrlEncoded
	@POST("/socialContactsController/findFriends")
	void findFriendMembers(
			@Field("args") QueryParameter args ,
			Callback<List<Friend>> callback);
	/**
	 * 获取通讯录共享的好友
	 */
	@FormUrlEncoded
	@POST("/socialContactsController/findMember")
	void findFriendMember(
			@Field("args") QueryParameter args,
			Callback<Friend> callback);
	/**
	 * 设置偏好
	 */
	@FormUrlEncoded
	@POST("/socialContactsController/updateFriendConfig")
	void updateFriendConfig(@Field("args") QueryParameter args,
			Callback<Object> callback);

	/**
	 * 获取好友偏好
	 */
	@FormUrlEncoded
	@POST("/socialContactsController/getFriendConfig")
	void getFriendConfig(@Field("args") QueryParameter args,
			Callback<Map<String, Boolean>> callback);

	/**
	 * 获取知识频道列表
	 */
	@FormUrlEncoded
	@POST("/socialContactsController/findArticleChannels")
	void findArticleChannels(@Field("args") QueryParameter args,
			Callback<List<ChannelModel>> callback);

	/**
	 * 订阅频道
	 */
	@FormUrlEncoded
	@POST("/socialContactsController/subscribeArticleChannel")
	void subscribeArticleChannel(@Field("args") QueryParameter args,
			Callback<Object> callback);

	/**
	 * 拉黑
	 */
	@FormUrlEncoded
	@POST("/socialContactsController/pullFriendBlack")
	void pullFriendBlack(@Field("args") QueryParameter args,
			Callback<Object> callback);

	/**
	 * 获得填写申请函时关联的交易对象抽象账户
	 */
	@FormUrlEncoded
	@POST("/socialContactsController/getFriendRequestRemarks")
	void getFriendRequestRemarks(@Field("args") QueryParameter args,
			Callback<List<String>> callback);

	/**
	 * 同意好友请求
	 */
	@FormUrlEncoded
	@POST("/socialContactsController/acceptFriendRequest")
	void acceptFriendRequest(@Field("args") QueryParameter args,
			Callback<Object> callback);

	/**
	 * 好友请求
	 */
	@FormUrlEncoded
	@POST("/socialContactsController/requestToBeFriend")
	void requestToBeFriend(@Field("args") QueryParameter args,
			Callback<Object> callback);

	/**
	 * 删除好友请求
	 */
	@FormUrlEncoded
	@POST("/socialContactsController/deleteFriendRequest")
	void deleteFriendRequest(@Field("args") QueryParameter args,
			Callback<Object> callback);

	/**
	 * 删除关联的好友请求
	 */
	@FormUrlEncoded
	@POST("/socialContactsController/deleteRelatedFriendRequests")
	void deleteRelatedFriendRequests(@Field("args") QueryParameter args,
			Callback<Integer> callback);

	/**
	 * 删除好友
	 */
	@FormUrlEncoded
	@POST("/socialContactsController/deleteFriend")
	void deleteFriend(@Field("args") QueryParameter args,
			Callback<Object> callback);

	/**
	 * 根据memberId 查找 对方关联的发出请求的好友(已接受),含有 friendId1, friendId2 和 memberId
	 */
	@FormUrlEncoded
	@POST("/socialContactsController/findRelatedRequestFriends")
	void findRelateRequestFriends(@Field("args") QueryParameter args,
			Callback<List<Map<String, String>>> callback);

	/**
	 * Posts to the findMembers path. Unlike the friend lookups above, the reply is decoded as
	 * MemberModel entries rather than Friend entries.
	 */
	@FormUrlEncoded
	@POST("/socialContactsController/findMembers")
	void findStrangeMembers(@Field("args") QueryParameter args,
			Callback<List<MemberModel>> callback);

	/**
	 * The reply is decoded as a single Integer rather than a list of requests.
	 */
	@FormUrlEncoded
	@POST("/socialContactsController/countFriendRequest")
	void countFriendRequest(@Field("args") QueryParameter args,
			Callback<Integer> callback);

	/**
	 * Decoded as a list of Friend, the same shape that findFriendMembers returns.
	 */
	@FormUrlEncoded
	@POST("/socialContactsController/findOfficialFriends")
	void findOfficialFriends(@Field("args") QueryParameter args,
			Callback<List<Friend>> callback);

	/**
	 * The Java name differs from the path, which is getNonclientMobilePhones. The reply is decoded
	 * into a Set of strings, so any repeated value in it appears only once.
	 */
	@FormUrlEncoded
	@POST("/socialContactsController/getNonclientMobilePhones")
	void matchMobilePhones(@Field("args") QueryParameter args,
			Callback<Set<String>> callback);

}
