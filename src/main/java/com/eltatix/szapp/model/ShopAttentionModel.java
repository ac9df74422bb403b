/*
 * Plain row for a followed shop: its id, logo URL, name and a count.
 */
package com.eltatix.szapp.model;

public class ShopAttentionModel {
    public int id;
    public String logoUrl;
    public String shopName;
    public int number;
}
