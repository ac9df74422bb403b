/*
 * Drives a product share to WeChat under Robolectric against the LocalBackend rule, with a package
 * named com.tencent.mm registered before each test. For each scene, it opens the product page's
 * share popup, waits for the page image, taps the matching button and decodes the SendMessageToWX
 * request from the intent aimed at that package. It then sends a success response to
 * WXEntryActivity through the SDK and checks the toast and that the activity finishes.
 */
package com.eltatix.szapp.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.PopupWindow;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.common.ShareOutPopWindow;
import com.eltatix.szapp.ui.viscidityproduct.ProductDetails_;
import com.eltatix.szapp.util.UIHelper;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A product shared to WeChat through the real SDK, with WeChat installed in the package manager.
 * The SDK hands the request to WeChat's entry activity; WeChat's answer comes back to WXEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WXShareManagerTest {

    @ClassRule public static final LocalBackend server = new LocalBackend();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void wechatInstalled() {
        server.pointApp();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    @Test
    public void sharesAProductToAChatAndToMomentsAndHandlesTheAnswer() {
        Activity product = Robolectric.buildActivity(ProductDetails_.class,
                ProductDetails_.intent(app).productId(1L).get()).setup().get();
        server.settle();
        for (int scene : new int[] {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline}) {
            product.findViewById(R.id.item_2).performClick();
            // Each click on item_2 shows a new popup, so the latest one belongs to this pass; the
            // cast needs it to be a ShareOutPopWindow.
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            ShareContent page = ((ShareOutPopWindow) popup).getWebPage();
            // The tap waits until the share page has its image, so the request built from it can
            // carry the non-empty thumbData asserted below.
            server.settleUntil(() -> page.getImage() != null);
            // WXSceneSession is 0, so the first pass taps tv_share_weixin and the second pass, for
            // WXSceneTimeline, taps tv_share_weixin_friend.
            popup.getContentView().findViewById(scene == 0 ? R.id.tv_share_weixin : R.id.tv_share_weixin_friend).performClick();

            // getNextStartedActivity takes the oldest intent off Robolectric's queue, so each pass
            // reads the intent its own tap started.
            Intent toWechat = shadowOf(app).getNextStartedActivity();
            assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.fromBundle(toWechat.getExtras());
            assertEquals(scene, req.scene);
            assertEquals("纯棉圆领T恤", req.message.title);
            // The expected link is the product detail URL with the product id 1 appended.
            assertEquals(UIHelper.getProductDetailUrl(product) + "1",
                    ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertTrue(req.message.thumbData.length > 0);
        }

        SendMessageToWX.Resp answer = new SendMessageToWX.Resp();
        // Code 0 is the SDK's success code, which the entry activity is expected to answer with
        // the toast checked below.
        answer.errCode = 0;
        Bundle bundle = new Bundle();
        answer.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // send starts WXEntryActivity through the application, so that intent is next in the
        // queue; building the activity from it makes it handle the response.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }
}
