package com.eltatix.szapp.model;

import java.math.BigDecimal;
import java.util.List;

/**
 * A shop: the seller (MerchantModel: id and scores) with its name, logo and counts, and, as the
 * cart and the order screens group them, its cart lines or the products being ordered.
 * selected is the cart's check box for the whole shop.
 */
public class ShopModel extends MerchantModel {

    public String name;
    public String logoUrl;
    private int merchantId;
    private int sharedNum;
    private int attendedNum;
    private List<ProductModel> products;
    public List<ViewPurchaseModel> cartProducts;
    public List<ProductOrderModel> orderingProducts;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public int getSharedNum() {
        return sharedNum;
    }

    public int getAttendedNum() {
        return attendedNum;
    }

    public List<ProductModel> getProducts() {
        return products;
    }

    public List<ViewPurchaseModel> getCartProducts() {
        return cartProducts;
    }

    public List<ProductOrderModel> getOrderingProducts() {
        return orderingProducts;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public BigDecimal getDescriptionScore() {
        return descriptionScore;
    }

    public BigDecimal getAttitudeScore() {
        return attitudeScore;
    }

    public BigDecimal getDeliveryScore() {
        return deliveryScore;
    }
}
