/*
 * Plain holder of a product's id, image URL, name and BigDecimal price.
 */
package com.eltatix.szapp.model;

import java.math.BigDecimal;

public class ProductAttentionModel {
    public Long id;
    public String imageUrl;
    public String name;
    public BigDecimal price;
}
