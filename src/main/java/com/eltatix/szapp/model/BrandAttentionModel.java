package com.eltatix.szapp.model;

/**
 * A followed brand: its name, logo and follower count.
 */
public class BrandAttentionModel {

    private int id;
    private String brandName;
    private String logoUrl;
    private int number;

    public int getId() {
        return id;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getNumber() {
        return number;
    }
}
