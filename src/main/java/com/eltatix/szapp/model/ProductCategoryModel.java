package com.eltatix.szapp.model;

/**
 * A product category of the catalog screen.
 */
public class ProductCategoryModel extends CataLogModel {

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
