/*
 * Turns Retrofit's two callback methods into the hooks successful and error. On success it first
 * copies any JSESSIONID-bearing header value into the shared URLConstants.JSESSIONID, then
 * delegates. On failure it builds a MyNetWorkError holding the URL, the raw error, a code and a
 * message, logs it and delegates.
 */
package com.eltatix.szapp.service;

import android.util.Log;

import com.eltatix.szapp.constants.ErrorConstans;
import com.eltatix.szapp.constants.URLConstants;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * 抽象出success和error方法
 *
 */
public abstract class AbstractCallBack<T> implements Callback<T> {

    public abstract void successful(T dataSet, Response response);

    public abstract void error(MyNetWorkError error);

    @Override
    public void success(T dataSet, Response response) {

        // Each matching header overwrites the stored value, so with several matches the last one
        // wins. The whole header value is kept, not just the id.
        for (Header header :response.getHeaders()){
            if (header.getValue().contains("JSESSIONID")){
                URLConstants.JSESSIONID = header.getValue();
            }
        }
        successful(dataSet, response);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        MyNetWorkError netWorkError = new MyNetWorkError();

        netWorkError.url = retrofitError.getUrl();
        netWorkError.retrofitError = retrofitError;
        // Network failures get fixed codes because no HTTP status exists: SOCKET_TIMEOUT for a
        // socket timeout, NO_CONNECTION otherwise.
        if (retrofitError.isNetworkError()) {
            if (retrofitError.getCause() instanceof SocketTimeoutException) {
                netWorkError.errorCode = ErrorConstans.SOCKET_TIMEOUT;
                netWorkError.errorStr = "连接超时，请稍后再试";
            } else {
                netWorkError.errorCode = ErrorConstans.NO_CONNECTION;
                netWorkError.errorStr = "网络异常，请求超时";
            }
        } else {
            // HTTP errors use the response status as their code, or -1 when Retrofit supplies no
            // response.
            netWorkError.errorCode = retrofitError.getResponse() != null ? retrofitError.getResponse().getStatus() : -1;
            try {
                // The body is expected to map keys to lists of message maps. A parse or cast
                // failure in the loop lands in the catch, which resets the code to -1. Each
                // non-empty list overwrites errorStr with its first message, so the last such list
                // in map order decides the text.
                netWorkError.errorMsgs = (Map) retrofitError.getBodyAs(Map.class);
                if (netWorkError.errorMsgs != null) {
                    for (List<Map<String, String>> list : netWorkError.errorMsgs.values()) {
                        if (list != null && list.size() > 0) {
                            netWorkError.errorStr = list.get(0).get("message");
                        }
                    }
                }
            } catch (Exception e) {
                netWorkError.errorCode = -1;
                netWorkError.errorStr = "网络异常，请求超时";
            }
        }
        Log.e("com.eltatix.szapp.error", netWorkError.toString());
        error(netWorkError);
    }

}
