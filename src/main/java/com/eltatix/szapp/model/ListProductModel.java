/*
 * Holds a product row for the product lists, with the price, original price, saleNum, pv and
 * region. It is read-only apart from the public id field.
 */
package com.eltatix.szapp.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A product row of the product lists.
 */
public class ListProductModel implements Serializable {

    /**
     * The field is public as well as exposed by getId, so other code can read or assign it
     * directly.
     */
    public long id;
    private String name;
    private String imageUrl;
    /**
     * Prices are BigDecimal, so compare them with compareTo, since equals treats 9.9 and 9.90 as
     * different.
     */
    private BigDecimal price;
    private BigDecimal originalPrice;
    private int saleNum;
    private int pv;
    private String region;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public int getSaleNum() {
        return saleNum;
    }

    public int getPv() {
        return pv;
    }

    public String getRegion() {
        return region;
    }
}
