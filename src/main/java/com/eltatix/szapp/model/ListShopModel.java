/*
 * Describes a shop row in a list: its id, name and logo, its category names and some ProductModel
 * entries, all read-only.
 */
package com.eltatix.szapp.model;

import java.util.List;

/**
 * A shop row with its categories and some products.
 */
public class ListShopModel {

    private int id;
    private String name;
    private String logoUrl;
    private List<String> productCategories;
    /**
     * Each entry is a full ProductModel, and the row itself sets no limit on how many there are.
     */
    private List<ProductModel> products;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public List<String> getProductCategories() {
        return productCategories;
    }

    public List<ProductModel> getProducts() {
        return products;
    }
}
