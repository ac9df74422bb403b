/*
 * Builds a WeChat web-page message from a ShareContent and sends it through the single IWXAPI
 * handle made by WxUtils. The instance is created lazily under a lock and keeps only the
 * application context. A share first checks the share type, then that WeChat is installed, then
 * builds the message and request.
 */
package com.eltatix.szapp.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Shares to WeChat (singleton). WeChat answers through WXEntryActivity.
 */
public class WXShareManager {

    /** Share way of a web page, the only kind the app shares. */
    public static final int WEIXIN_SHARE_WAY_WEBPAGE = 3;

    private static final int THUMB_SIZE = 120;

    private static WXShareManager instance;

    private final Context context;
    private final IWXAPI wxApi;

    private WXShareManager(Context context) {
        // The application context outlives any screen, so the singleton never holds on to an
        // activity.
        this.context = context.getApplicationContext();
        this.wxApi = WxUtils.registerWxApi(this.context);
    }

    /**
     * Only the first caller's context is used; the contexts passed on later calls are ignored.
     */
    public static synchronized WXShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new WXShareManager(context);
        }
        return instance;
    }

    /**
     * @param shareType 3: web page
     * @param scene     0: a chat, 1: the timeline (moments)
     */
    public void shareByWeixin(ShareContent shareContent, int shareType, int scene) {
        // Any other share type returns silently, with no message and no toast.
        if (shareType != WEIXIN_SHARE_WAY_WEBPAGE) {
            return;
        }
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(context, "您还没安装微信，暂不能进行此操作", Toast.LENGTH_SHORT).show();
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(shareContent.getURL()));
        msg.title = shareContent.getTitle();
        msg.description = shareContent.getContent();
        Bitmap image = shareContent.getImage();
        if (image != null) {
            // The thumbnail is scaled to 120 × 120 with filtering, so a picture that is not square
            // gets stretched.
            msg.setThumbImage(Bitmap.createScaledBitmap(image, THUMB_SIZE, THUMB_SIZE, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is unique per millisecond, which lets replies be told apart.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Any scene value other than 1, including wrong values, is sent to a chat.
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }
}
