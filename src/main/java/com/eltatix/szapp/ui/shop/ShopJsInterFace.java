/*
 * Exposes two methods to JavaScript in a web page, each opening a native shop screen for the
 * shopId given at construction.
 */
package com.eltatix.szapp.ui.shop;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.eltatix.szapp.util.UIHelper;

public class ShopJsInterFace {

    private Context mContext;
    private int shopId;

    public ShopJsInterFace(Context context, int shopId) {
        mContext = context;
        this.shopId = shopId;
    }

    @JavascriptInterface
    public void showProductMore() {
        // The context is cast to ShopNetworkActivity, so any other context makes the call throw
        // ClassCastException.
        UIHelper.showShopRecyclerListActivity((ShopNetworkActivity) mContext, shopId, null, null);
    }

    @JavascriptInterface
    public void showProductDetail(String productId) {
        // The id arrives as a string and is parsed to long; a non-numeric value throws
        // NumberFormatException.
        UIHelper.showProductDetail((ShopNetworkActivity) mContext, Long.parseLong(productId));
    }
}
