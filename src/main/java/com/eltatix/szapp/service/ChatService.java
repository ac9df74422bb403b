/*
 * Declares two /chatController form POSTs that send QueryParameter as args: findChatLog yields
 * chat messages and isOnline a Boolean.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.ChatMessageModel;

import java.util.List;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ChatService {

  /**
   * Both report through AbstractCallBack, so failures arrive as MyNetWorkError.
   */
  @FormUrlEncoded
  @POST("/chatController/findChatLog")
  void findChatLog(@Field("args") QueryParameter param, AbstractCallBack<List<ChatMessageModel>> callBack);

  // @attribute
  // @URL [/chatController/isOnline]
  @FormUrlEncoded
  @POST("/chatController/isOnline")
  void isOnline(@Field("args") QueryParameter param, AbstractCallBack<Boolean> callBack);

}
