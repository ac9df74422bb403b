/*
 * Retrofit interceptor that adds charset, JSON accept, language and user-agent headers, plus an
 * api_key query parameter, to each outgoing request.
 */
package com.eltatix.szapp.interceptor;

import android.os.Build;

import com.eltatix.szapp.constants.URLConstants;
import com.eltatix.szapp.util.StringUtils;

import retrofit.RequestInterceptor;

public class CcmallRequestInterceptor implements RequestInterceptor {

	@Override
	public void intercept(RequestFacade request) {

		request.addHeader("Accept-Charset", "utf-8");

		request.addQueryParam("api_key", "ADD_API_KEY_HERE");

		// The cookie header, JSESSIONID then a semicolon then COOKIE, is added only when COOKIE is
		// not blank.
		if (!StringUtils.isBlank(URLConstants.COOKIE))
			request.addHeader("cookie", URLConstants.JSESSIONID + ";"
					+ URLConstants.COOKIE);

		request.addHeader("Accept", "application/json");

		request.addHeader("accept-Language", "zh-cn");

		// Example result: "ELTATIX 1.0/MOBILE (Android 5.1)".
		request.addHeader("user-agent", String.format(
				"ELTATIX 1.0/MOBILE (Android %s)", Build.VERSION.RELEASE));

	}

}
