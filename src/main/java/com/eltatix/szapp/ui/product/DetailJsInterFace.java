/*
 * Exposes product-detail actions to JavaScript in a WebView page: each @JavascriptInterface method
 * reads the DetailProductModel passed to the constructor and starts another screen with its
 * fields. The context, model and application are held from construction and no method replaces
 * them. Chat opens only when the application reports a logged-in user; otherwise the login screen
 * opens instead.
 */
package com.eltatix.szapp.ui.product;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.eltatix.szapp.app.BaseApplication;
import com.eltatix.szapp.enums.ChatSourceType;
import com.eltatix.szapp.model.DetailProductModel;
import com.eltatix.szapp.model.MessageParameterModel;
import com.eltatix.szapp.ui.base.ImagePagerActivity_;
import com.eltatix.szapp.ui.chat.MessageActivity_;
import com.eltatix.szapp.ui.my.LoginActivity_;
import com.eltatix.szapp.ui.shop.ShopNetworkActivity_;
import com.eltatix.szapp.util.UIHelper;

public class DetailJsInterFace {
    private Context mContext;

    private DetailProductModel productModel;
    private BaseApplication application;

    public DetailJsInterFace(Context mContext, DetailProductModel productModel, BaseApplication application) {
        this.mContext = mContext;
        this.productModel = productModel;
        this.application = application;
    }

    /**
     * 查看图文详情
     */
    @JavascriptInterface
    public void showDetailOther() {
        // The detail page URL is the base URL plus the product id plus "/desc"; for id 42 it is
        // base + "42/desc".
        ProductWebViewActivity_.intent(mContext).url(UIHelper.getProductDetailUrl(mContext) + productModel.getId()
                + "/desc").name(productModel.getName()).start();
    }

    /**
     * 查看评论
     */
    @JavascriptInterface
    public void showEvaluation() {
        EvaluationDetailActivity_.intent(mContext).productTitle(productModel.getName()).productId(productModel.getId())
                .start();
    }

    /**
     * 进店
     */
    @JavascriptInterface
    public void showShop() {
        ShopNetworkActivity_.intent(mContext).shopId(productModel.getShopId()).start();
    }

    /**
     * 打开客服聊天工具
     */
    @JavascriptInterface
    public void showCustomerService() {
        Log.e("", "打开客服聊天工具");
        // The chat screen needs the shop, merchant and product fields copied below, and it is
        // reached only when logged in.
        if (application.getIsLogin()) {
            MessageParameterModel messageParameterModel = new MessageParameterModel();
            messageParameterModel.setShopId(productModel.getShopId());
            messageParameterModel.setMerchantId(productModel.getMerchantId());
            messageParameterModel.setShopName(productModel.getShopName());
            messageParameterModel.setChatSourceType(ChatSourceType.PRODUCT);

            messageParameterModel.setProductId(productModel.getId());
            messageParameterModel.setProductName(productModel.getName());
            messageParameterModel.setProductPrice(productModel.getMinPrice());
            messageParameterModel.setProductImageUrl(productModel.getImageUrl());

            MessageActivity_.intent(mContext).mpm(messageParameterModel).start();
        } else {
            // FLAG_ACTIVITY_CLEAR_TOP makes an existing login screen in the task come forward with
            // the screens above it closed, rather than stacking a new one.
            LoginActivity_.intent(mContext).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        }

    }

    /**
     * 查看大图
     */
    @JavascriptInterface
    public void showImageMax(int index) {
        Log.e("", "查看大图");
        // The main image always sits at position 0 and secondary images follow in order; with 3
        // secondary URLs the array has length 4 and Urls[1..3] = secondary[0..2].
        String[] Urls;
        if (productModel.getSecondaryImageUrls() == null) {
            Urls = new String[1];
            Urls[0] = productModel.imageUrl;
        } else {
            Urls = new String[productModel.getSecondaryImageUrls().length + 1];
            Urls[0] = productModel.getImageUrl();
            for (int i = 1; i <= productModel.getSecondaryImageUrls().length; i++) {
                Urls[i] = productModel.getSecondaryImageUrls()[i - 1];
            }
        }
        // The index from JavaScript is passed unchanged and is not range-checked here, so index 0
        // means the main image.
        ImagePagerActivity_.intent(mContext).index(index).urls(Urls).start();
    }

}
