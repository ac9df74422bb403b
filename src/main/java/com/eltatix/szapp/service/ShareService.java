/*
 * Declares the social sharing, comment, approval and report calls as asynchronous Retrofit 1
 * methods. Each posts a form-encoded "args" field whose value is a QueryParameter's JSON text, and
 * the callback's type argument picks what the reply decodes into. All paths except the two
 * impeachment ones sit under the social share controller.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.FriendAgents;
import com.eltatix.szapp.model.NotionCommentModel;
import com.eltatix.szapp.model.NotionModel;
import com.eltatix.szapp.model.ToMeNotionModel;

import java.util.List;
import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ShareService {
    /**
     * The reply is decoded as a Long, and addComment decodes its reply the same way.
     */
    @FormUrlEncoded
    @POST("/socialShareController/addNotion")
    public void addNotion(@Field("args") QueryParameter param, AbstractCallBack<Long> callback);
    
    @FormUrlEncoded
    @POST("/socialShareController/comments")
    public void comments(@Field("args") QueryParameter param, AbstractCallBack<List<NotionCommentModel>> callback);
    
    @FormUrlEncoded
    @POST("/socialShareController/deleteComment")
    public void deleteComment(@Field("args") QueryParameter param, AbstractCallBack<Object> callback);
    
    @FormUrlEncoded
    @POST("/socialShareController/addComment")
    public void addComment(@Field("args") QueryParameter param, AbstractCallBack<Long> callback);
    
    /**
     * commentsToMe, relaysFromMe and approvalsToMe all decode into lists of ToMeNotionModel, so
     * one list type covers all three; only the path differs.
     */
    @FormUrlEncoded
    @POST("/socialShareController/commentsToMe")
    public void commentsToMe(@Field("args") QueryParameter param, AbstractCallBack<List<ToMeNotionModel>> callback);
    
    @FormUrlEncoded
    @POST("/socialShareController/relaysFromMe")
    public void relaysFromMe(@Field("args") QueryParameter param, AbstractCallBack<List<ToMeNotionModel>> callback);
    
    @FormUrlEncoded
    @POST("/socialShareController/approvalsToMe")
    public void approvalsToMe(@Field("args") QueryParameter param, AbstractCallBack<List<ToMeNotionModel>> callback);
    
    @FormUrlEncoded
    @POST("/socialShareController/notions")
    public void notions(@Field("args") QueryParameter param, AbstractCallBack<List<NotionModel>> callback);
    
    /**
     * This shares its path and field with productSharedByProductDetail. The same reply decodes
     * into FriendAgents here but into a string-to-object map there, so choosing between the two
     * methods changes only how the client reads the reply, not the request itself.
     */
    @FormUrlEncoded
    @POST("/socialShareController/productShared")
    public void productShared(@Field("args") QueryParameter param, AbstractCallBack<FriendAgents> callback);
    
    @FormUrlEncoded
    @POST("/socialShareController/productShared")
    public void productSharedByProductDetail(@Field("args") QueryParameter param,AbstractCallBack<Map<String, Object>> callback);
    
    @FormUrlEncoded
    @POST("/impeachmentController/add")
    public void addImpeachment(@Field("args") QueryParameter param, AbstractCallBack<Object> callback);
    
    /**
     * This decodes a plain list of strings with no model class.
     */
    @FormUrlEncoded
    @POST("/impeachmentController/reasons")
    public void reasons(@Field("args") QueryParameter param, AbstractCallBack<List<String>> callback);
    
    /**
     * The reply is decoded as Object, so callers get no typed result. The same holds for
     * deleteComment, reverseArticleFavorite, deleteNotion and addImpeachment.
     */
    @FormUrlEncoded
    @POST("/socialShareController/reverseApproved")
    public void reverseApproved(@Field("args") QueryParameter param, AbstractCallBack<Object> callback);
    
    @FormUrlEncoded
    @POST("/socialShareController/notion")
    public void findNotion(@Field("args") QueryParameter param, AbstractCallBack<NotionModel> callback);
    
    @FormUrlEncoded
    @POST("/socialShareController/reverseArticleFavorite")
    public void reverseArticleFavorite(@Field("args") QueryParameter param, AbstractCallBack<Object> callback);
    
    /**
     * The Java name is getAllNotion but the path is findNotions. Like notions and visibleNotions,
     * it decodes a list of NotionModel.
     */
    @FormUrlEncoded
    @POST("/socialShareController/findNotions")
    public void getAllNotion(@Field("args") QueryParameter param, AbstractCallBack<List<NotionModel>> callback);
    
    @FormUrlEncoded
	@POST("/socialShareController/deleteNotion")
	public void deleteNotion(@Field("args") QueryParameter param, AbstractCallBack<Object> callback);
    
    @FormUrlEncoded
	@POST("/socialShareController/visibleNotions")
	public void visibleNotions(@Field("args") QueryParameter param, AbstractCallBack<List<NotionModel>> callback); 


}
