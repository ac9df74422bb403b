/*
 * Retrofit interface for the social feed. Every method POSTs a form-encoded args field to
 * /socialFeedController and delivers the decoded reply to an AbstractCallBack. The read calls
 * return lists of feeds, comments, approvals or replies, or one FeedModel. The write calls add
 * feeds, comments and replies, approve, or delete a feed.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.FeedApprovalModel;
import com.eltatix.szapp.model.FeedCommentModel;
import com.eltatix.szapp.model.FeedModel;
import com.eltatix.szapp.model.FeedReplyModel;

import java.util.List;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface FeedService {

	@FormUrlEncoded
	@POST("/socialFeedController/visibleFeeds")
	void visibleFeeds(
			@Field("args") QueryParameter args,
			AbstractCallBack<List<FeedModel>> callback);

	@FormUrlEncoded
	@POST("/socialFeedController/memberFeeds")
	void memberFeeds(
			@Field("args") QueryParameter args,
			AbstractCallBack<List<FeedModel>> callback);

	@FormUrlEncoded
	@POST("/socialFeedController/participated")
	void participated(
			@Field("args") QueryParameter args,
			AbstractCallBack<List<FeedModel>> callback);

	/**
	 * approvalsToMe and repliesToMe decode into different models, FeedApprovalModel and
	 * FeedReplyModel, so their two lists cannot share one element type.
	 */
	@FormUrlEncoded
	@POST("/socialFeedController/approvalsToMe")
	void approvalsToMe(
			@Field("args") QueryParameter args,
			AbstractCallBack<List<FeedApprovalModel>> callback);

	@FormUrlEncoded
	@POST("/socialFeedController/repliesToMe")
	void repliesToMe(
			@Field("args") QueryParameter args,
			AbstractCallBack<List<FeedReplyModel>> callback);

	@FormUrlEncoded
	@POST("/socialFeedController/addFeed")
	void addFeed(
			@Field("args") QueryParameter args,
			AbstractCallBack callback);

	/**
	 * addCommentReply and addComment both decode their reply as a Long. addFeed uses a raw
	 * callback and decodes no typed result.
	 */
	@FormUrlEncoded
	@POST("/socialFeedController/addCommentReply")
	void addCommentReply(
			@Field("args") QueryParameter args,
			AbstractCallBack<Long> callback);

	@FormUrlEncoded
	@POST("/socialFeedController/addComment")
	void addComment(
			@Field("args") QueryParameter args,
			AbstractCallBack<Long> callback);

	@FormUrlEncoded
	@POST("/socialFeedController/approve")
	void approve(
			@Field("args") QueryParameter args,
			AbstractCallBack<Boolean> callback);

	@FormUrlEncoded
	@POST("/socialFeedController/comments")
	void comments(
			@Field("args") QueryParameter args,
			AbstractCallBack<List<FeedCommentModel>> callback);

	/**
	 * Like addFeed, this uses a raw callback, so no typed result is decoded.
	 */
	@FormUrlEncoded
	@POST("/socialFeedController/deleteFeed")
	void deleteFeed(
			@Field("args") QueryParameter args,
			AbstractCallBack callback);

	@FormUrlEncoded
	@POST("/socialFeedController/feed")
	void feed(
			@Field("args") QueryParameter args,
			AbstractCallBack<FeedModel> callback);
}
