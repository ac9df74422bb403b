package com.eltatix.szapp.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's WeChat handle, registered under the same app id WXEntryActivity uses.
 */
public class WxUtils {

    static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static IWXAPI registerWxApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        api.registerApp(APP_ID);
        return api;
    }
}
