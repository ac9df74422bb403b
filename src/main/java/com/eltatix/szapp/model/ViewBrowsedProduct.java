package com.eltatix.szapp.model;

import java.math.BigDecimal;

/**
 * A browsed product of the history list; id is the product id.
 */
public class ViewBrowsedProduct {

    public long id;
    private String name;
    private String imageUrl;
    private BigDecimal minPrice;
    private int pv;
    private String region;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public BigDecimal getMinPrice() {
        return minPrice;
    }

    public int getPv() {
        return pv;
    }

    public String getRegion() {
        return region;
    }
}
