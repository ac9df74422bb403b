/*
 * Adds a sale count and a region to a followed product, and exposes the id, name, price and image
 * URL fields it inherits from ProductAttentionModel through getters.
 */
package com.eltatix.szapp.model;

import java.math.BigDecimal;

/**
 * A followed product, as the product attention list returns it.
 */
public class AttentionModel extends ProductAttentionModel {

    private int saleNum;
    private String region;

    public int getSaleNum() {
        return saleNum;
    }

    public String getRegion() {
        return region;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
