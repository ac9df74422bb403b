/*
 * Gathers the chat context for one shop, and a product when there is one, in a serializable object
 * where every field has a setter, so a screen can fill it field by field. The shop and merchant
 * ids are primitive ints, so unset they read 0. The product fields and the source type are object
 * types, so unset they stay null.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.enums.ChatSourceType;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * What the chat screen talks about: the shop, and the product when there is one.
 */
public class MessageParameterModel implements Serializable {

    private int shopId;
    private String shopName;
    private int merchantId;
    /**
     * A boxed Long, so "no product" can be null, which a primitive could not tell apart from id 0.
     */
    private Long productId;
    private String productName;
    private BigDecimal productPrice;
    private String productImageUrl;
    /**
     * Nothing here derives this from the shop or product fields; it has to be set on its own.
     */
    private ChatSourceType chatSourceType;

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }

    public void setProductImageUrl(String productImageUrl) {
        this.productImageUrl = productImageUrl;
    }

    public ChatSourceType getChatSourceType() {
        return chatSourceType;
    }

    public void setChatSourceType(ChatSourceType chatSourceType) {
        this.chatSourceType = chatSourceType;
    }
}
