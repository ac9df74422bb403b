/*
 * Immutable-by-convention pair of a category id and name, set only in the constructor.
 */
package com.eltatix.szapp.model;

public class ShopProductCategory {
    public int id;
    public String name;

    public ShopProductCategory(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
