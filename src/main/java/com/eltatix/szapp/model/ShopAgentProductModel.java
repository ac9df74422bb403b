/*
 * Holds one product of a shop's agent detail: its price, its greatest discount price and its main
 * image URL, all read-only.
 */
package com.eltatix.szapp.model;

import java.math.BigDecimal;

/**
 * A product shown on a shop's agent detail.
 */
public class ShopAgentProductModel {

    private BigDecimal price;
    private BigDecimal maxDiscountPrice;
    private String mainImageUrl;

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getMaxDiscountPrice() {
        return maxDiscountPrice;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }
}
