/*
 * Plain bean for one chat list row: the same object holds the fields of every row kind, and tag
 * tells a reader which of them to use. Nothing is checked or derived here; each setter just stores
 * its value.
 */
package com.eltatix.szapp.model.altering;

import java.math.BigDecimal;

/**
 * A row of the chat list: a message, a time line or the product being asked about (tag says which).
 */
public class ChatListViewModel {

    /**
     * Stays 0 until setTag is called.
     */
    private int tag;
    private String text;
    private String chatFace;
    private long datetime;
    private String productName;
    private String productImageUrl;
    /**
     * BigDecimal keeps the price exact, with no binary rounding, when it is shown or compared.
     */
    private BigDecimal productPrice;
    /**
     * A boxed Long, so it can stay null on rows that are not about a product.
     */
    private Long productId;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getChatFace() {
        return chatFace;
    }

    public void setChatFace(String chatFace) {
        this.chatFace = chatFace;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }

    public void setProductImageUrl(String productImageUrl) {
        this.productImageUrl = productImageUrl;
    }

    public BigDecimal getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }
}
