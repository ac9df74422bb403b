/*
 * Receives the WeChat SDK's callbacks after a share: onCreate builds and registers an IWXAPI and
 * passes the launching intent to handleIntent with this activity as the handler, so results arrive
 * in onResp. onResp shows a toast for the result code, then blackToProductDetail reads string
 * flags from SharedPreferences, set elsewhere before sharing, to decide what follows. On success
 * it tells an open DetailParameterActivity or CartActivity that the product was shared; on any
 * other code it clears that flag. A scan flag is handled on top of either, and the activity then
 * finishes with a custom animation.
 */
package com.eltatix.szapp.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.eltatix.szapp.R;
import com.eltatix.szapp.app.AppManager;
import com.eltatix.szapp.ui.cart.CartActivity;
import com.eltatix.szapp.ui.cart.CartActivity_;
import com.eltatix.szapp.ui.product.DetailParameterActivity;
import com.eltatix.szapp.ui.product.DetailParameterActivity_;
import com.eltatix.szapp.util.SharedPrefsUtil;
import com.eltatix.szapp.util.StringUtils;
import com.eltatix.szapp.util.UIHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调接口，需用要在当前包下
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same app id string is passed to createWXAPI and to registerApp on the next line, so
        // the two must be kept in step.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        api.registerApp("YOUR_WECHAT_APP_ID");
        // The SDK reads the intent and calls back onReq or onResp on this object.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("", baseResp.errCode + baseResp.errStr);
        // Only ERR_OK and ERR_USER_CANCEL get their own messages; ERR_AUTH_DENIED and every other
        // code show the same failure text.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                UIHelper.ToastMessage(this, "分享成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                UIHelper.ToastMessage(this, "已取消分享");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                UIHelper.ToastMessage(this, "分享失败");
                break;
            default:
                UIHelper.ToastMessage(this, "分享失败");
                break;
        }

        // This runs before finish(), while the activity is still a usable Context for preference
        // reads and for starting the product detail screen.
        blackToProductDetail(baseResp.errCode);

        finish();
        // Called right after finish() so that the given animations are used for this activity's
        // exit.
        overridePendingTransition(R.anim.change_in, R.anim.change_out);
    }

    /**
     * 从分享到朋友圈跳转到点中跳转到初页做相应的处理
     *
     * @param errCode 错误码
     */
    private void blackToProductDetail(final int errCode) {
        // Each flag counts as set only when its stored value equals its own key name, for example
        // "SCANCAPTURESHARE"; the default "" means not set.
        String scanCaptureShare = SharedPrefsUtil.getStringValue(this, "SCANCAPTURESHARE", "");
        // 从本地获取参数，用来判断是从商品详情过来的还是从购物车代理商过来的
        String shareProductDeDetail = SharedPrefsUtil.getStringValue(this, "SHAREPRODUCTDEDETAIL", "");
        String shareCartAgent = SharedPrefsUtil.getStringValue(this, "SHARECARTAGENT", "");
        switch (errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The product detail flag is tested first, so if both it and the cart flag are
                // set, only the detail branch runs.
                if (!StringUtils.isBlank(shareProductDeDetail) && "SHAREPRODUCTDEDETAIL".equals(shareProductDeDetail)) {
                    // The activity is looked up by its generated subclass, and productShared() is
                    // called on it; on success this method leaves the flag as stored.
                    DetailParameterActivity detailParameterActivity = (DetailParameterActivity) AppManager.getInstance().getActivity(DetailParameterActivity_.class);
                    detailParameterActivity.productShared();
                } else if (!StringUtils.isBlank(shareCartAgent) && "SHARECARTAGENT".equals(shareCartAgent)) {
                    CartActivity cartActivity = (CartActivity) AppManager.getInstance().getActivity(CartActivity_.class);
                    cartActivity.productShared();
                }
                break;
            default:
                // On failure or cancel, only the first matching flag among detail and cart is
                // reset to "".
                if (!StringUtils.isBlank(shareProductDeDetail) && "SHAREPRODUCTDEDETAIL".equals(shareProductDeDetail)) {
                    SharedPrefsUtil.putStringValue(this, "SHAREPRODUCTDEDETAIL", "");
                } else if (!StringUtils.isBlank(shareCartAgent) && "SHARECARTAGENT".equals(shareCartAgent)) {
                    SharedPrefsUtil.putStringValue(this, "SHARECARTAGENT", "");
                }
                break;
        }
        // Checked separately from the switch above, so it can run alongside either the detail or
        // the cart branch.
        if (!TextUtils.isEmpty(scanCaptureShare) && "SCANCAPTURESHARE".equals(scanCaptureShare)) {
            switch (errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The new value no longer equals "SCANCAPTURESHARE", so this block is skipped
                    // on later callbacks while still recording that the share succeeded.
                    SharedPrefsUtil.putStringValue(this, "SCANCAPTURESHARE", "SCANCAPTURESHARESUCCESS");
                    break;
                default:
                    SharedPrefsUtil.putStringValue(this, "SCANCAPTURESHARE", "");
                    break;
            }
            // -1 is used when no productId was stored, and it is passed on to showProductDetail
            // unchanged.
            long productId = SharedPrefsUtil.getLongValue(this, "productId", -1l);
            UIHelper.showProductDetail(this, productId);
        }
    }
}
