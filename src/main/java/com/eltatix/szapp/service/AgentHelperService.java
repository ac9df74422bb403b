/*
 * Declares the /agentHelper endpoints for the bank account, withdrawal verification codes, shop
 * agency deletion, shop statistics and summaries. Every method posts its QueryParameter as the
 * form field args and reports to an AbstractCallBack. That callback handles session capture and
 * maps failures to MyNetWorkError.
 */
package com.eltatix.szapp.service;

import com.eltatix.szapp.model.AgentHelperModel;
import com.eltatix.szapp.model.AgentedShopStat;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Each method returns void and takes its callback last, which makes Retrofit run the call
 * asynchronously. A proxy can be built with CcmallClient.createService.
 */
public interface AgentHelperService {

	// [/agentHelper/getBankAccount]
	@FormUrlEncoded
	@POST("/agentHelper/getBankAccount")
	void getBankAccount(@Field("args") QueryParameter param, AbstractCallBack<AgentHelperModel> callBack);

	// [/agentHelper/updateBankAccount]
	@FormUrlEncoded
	@POST("/agentHelper/updateBankAccount")
	void updateBankAccount(@Field("args") QueryParameter param, AbstractCallBack<Object> callBack);
	
	// [/agentHelper/sendWithdrawVerifyCode]
	@FormUrlEncoded
	@POST("/agentHelper/sendWithdrawVerifyCode")
	void sendWithdrawVerifyCode(@Field("args") QueryParameter param, AbstractCallBack<Long> callBack);
	
	// [/agentHelper/resendWithdrawVerifyCode]
	@FormUrlEncoded
	@POST("/agentHelper/resendWithdrawVerifyCode")
	void resendWithdrawVerifyCode(@Field("args") QueryParameter param, AbstractCallBack<Object> callBack);
	
	// [/agentHelper/verifyWithdraw]
	@FormUrlEncoded
	@POST("/agentHelper/verifyWithdraw")
	void verifyWithdraw(@Field("args") QueryParameter param, AbstractCallBack<Object> callBack);
	
	// [/agentHelper/deleteShopAgency]
	@FormUrlEncoded
	@POST("/agentHelper/deleteShopAgency")
	void deleteShopAgency(@Field("args") QueryParameter param, AbstractCallBack<Object> callBack);
	
	// [/agentHelper/getAgentedShopStat]
	@FormUrlEncoded
	@POST("/agentHelper/getAgentedShopStat")
	void getAgentedShopStat(@Field("args") QueryParameter param, AbstractCallBack<AgentedShopStat> callBack);
	
	// [/agentHelper/summary]
	@FormUrlEncoded
	@POST("/agentHelper/summary")
	void summary(@Field("args") QueryParameter param, AbstractCallBack<AgentHelperModel> callBack);
}
