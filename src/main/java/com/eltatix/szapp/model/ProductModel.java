/*
 * Holds a product's data for list and detail screens. Id, name, image and price are public fields
 * with setters, and the original price also has a setter, so a model can be built or edited in
 * code. It also holds the shop, given both flat and nested, the share, attention, stock and sales
 * counts, and the evaluation score and count.
 */
package com.eltatix.szapp.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A product as the lists and the detail screens show it (DetailProductModel adds the rest of
 * the detail).
 */
public class ProductModel implements Serializable {

    public long id;
    public String name;
    public String imageUrl;
    /**
     * The productNo field is public only, with no getter or setter, so it is read and written as a
     * field.
     */
    public String productNo;
    public BigDecimal price;
    private BigDecimal originalPrice;
    private int shopId;
    private String shopName;
    /**
     * Both the flat shop id and name and this nested shop exist, and nothing here keeps them in
     * step.
     */
    private ShopModel shop;
    private int sharedNum;
    private int attendedNum;
    private int number;
    private int saleNum;
    /**
     * The score is a BigDecimal and the count an int, so an unset score is null while an unset
     * count reads 0.
     */
    private BigDecimal evaluationScore;
    private int evaluationNum;
    private String sellerAddress;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(BigDecimal originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public ShopModel getShop() {
        return shop;
    }

    public int getSharedNum() {
        return sharedNum;
    }

    public int getAttendedNum() {
        return attendedNum;
    }

    /**
     * The stock.
     */
    public int getNumber() {
        return number;
    }

    public int getSaleNum() {
        return saleNum;
    }

    public BigDecimal getEvaluationScore() {
        return evaluationScore;
    }

    public int getEvaluationNum() {
        return evaluationNum;
    }

    public String getSellerAddress() {
        return sellerAddress;
    }
}
