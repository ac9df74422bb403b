/*
 * Plain mutable holder for a failed request: the Retrofit error, a numeric code, per-key message
 * lists, the URL and a text summary, all printed by toString.
 */
package com.eltatix.szapp.service;

import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class MyNetWorkError {
	public RetrofitError retrofitError;
	public int errorCode;
	public Map<String,List<Map<String,String>>> errorMsgs;
	public String url;
	public String errorStr = "";
	
	@Override
	public String toString() {
		return "MyNetWorkError{retrofitError=" + retrofitError
				+ ", errorCode=" + errorCode + ", errorMsgs=" + errorMsgs
				+ ", url='" + url + "', errorStr='" + errorStr + "'}";
	}
	
	
}
