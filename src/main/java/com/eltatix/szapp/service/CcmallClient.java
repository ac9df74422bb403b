/*
 * Builds Retrofit service proxies that share one static OkHttpClient with 10-second connect and
 * read timeouts and the default CookieHandler. Each createService call picks the endpoint,
 * attaches CcmallRequestInterceptor and enables full request logging.
 */
package com.eltatix.szapp.service;

import android.content.Context;

import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.interceptor.CcmallRequestInterceptor;
import com.eltatix.szapp.util.MyProperUtil;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.squareup.okhttp.OkHttpClient;

import java.net.CookieHandler;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

/**
 * 根据不同的应用指定不同的RequestInterceptor，和OkClient，初始化对应的Endpoint
 * 
 */

public class CcmallClient {
    private static BaseApplication application = BaseApplication.getInstance();
    private static OkHttpClient httpClient = new OkHttpClient();
    static {
        httpClient.setConnectTimeout(10, TimeUnit.SECONDS);
        httpClient.setReadTimeout(10, TimeUnit.SECONDS);
        httpClient.setCookieHandler(CookieHandler.getDefault());
    }

    /**
     * A new RestAdapter is built on every call, so a changed endpoint preference reaches only
     * proxies created afterwards.
     */
    public static <T> T createService(Class<T> tClass) {
        RestAdapter.Builder restAdapter = new RestAdapter.Builder();
        Context context = application.getApplicationContext();
        String url = MyProperUtil.getProperties(context).getProperty("rpcUrl");
        // The rpcUrl property is the default. When the isSharedPrefs flag is true, a stored rpcUrl
        // preference overrides it, falling back to the property when unset.
        boolean isSharedPrefs = SharedPrefsUtil.getBooleanValue(context, "isSharedPrefs", false);
        if (isSharedPrefs) {
            url = SharedPrefsUtil.getStringValue(context, "rpcUrl", url);
            restAdapter.setEndpoint(url);
        } else {
            restAdapter.setEndpoint(url);
        }
        restAdapter.setRequestInterceptor(new CcmallRequestInterceptor());
        restAdapter.setClient(new OkClient(httpClient));
        restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        return restAdapter.build().create(tClass);
    }

}
