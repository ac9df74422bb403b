/*
 * Holds a product placed on an activity floor, with its id, name, image and its current and
 * original price, all read-only.
 */
package com.eltatix.szapp.model;

import java.math.BigDecimal;

/**
 * A product placed on an activity floor.
 */
public class PositionsModel {

    /**
     * A primitive long, so an unset id reads 0.
     */
    private long productId;
    private String productName;
    private BigDecimal price;
    private BigDecimal originalPrice;
    private String imageUrl;

    public long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
