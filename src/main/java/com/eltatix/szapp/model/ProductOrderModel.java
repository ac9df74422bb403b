/*
 * Holds one product line of an order and derives agent pricing from the unit price and the stored
 * discount rate. The stored rate is turned into a multiplier by getAgentDiscountRate, and both
 * getAgentPrice and getAgentFavorablePrice apply that multiplier only when it lies strictly
 * between 0 and 1. Price and logistics price read as zero when unset, so every derived value is
 * computed without null checks.
 */
package com.eltatix.szapp.model;

import java.math.BigDecimal;

public class ProductOrderModel {
    private BigDecimal price;
    private BigDecimal agentPrice;
    private BigDecimal agentDiscountRate;
    private String productImageUrl;
    private ProductItemModel productItem;
    private String productName;
    private String productNo;
    private String normItems;
    private String agentNo;
    private int number;
    private int shopId;
    private BigDecimal logisticsPrice;

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getAgentNo() {
        return agentNo;
    }

    public void setAgentNo(String agentNo) {
        this.agentNo = agentNo;
    }

    public BigDecimal getAgentDiscountRate() {
        // Returns the multiplier 1 minus the stored rate, not the rate itself; for example a
        // stored 0.2 gives 0.8. A null rate gives zero, which falls outside the open range (0, 1)
        // that the price getters accept, so it leaves the price unchanged.
        return agentDiscountRate == null ? BigDecimal.ZERO : BigDecimal.ONE.subtract(agentDiscountRate);
    }

    public void setAgentDiscountRate(BigDecimal agentDiscountRate) {
        this.agentDiscountRate = agentDiscountRate;
    }

    /**
     * The saving an agent gets per unit: price minus price times the multiplier. With price 100
     * and stored rate 0.2 the multiplier is 0.8, so the result is 100 - 80 = 20. When the
     * multiplier is 0 or 1 or more, for example a stored rate of 0 or null, the saving is zero.
     */
    public BigDecimal getAgentFavorablePrice() {
        BigDecimal agentDiscountrate = getAgentDiscountRate();
        return agentDiscountrate.compareTo(BigDecimal.ONE) == -1
                && agentDiscountrate.compareTo(BigDecimal.ZERO) == 1 ? getPrice().subtract(getPrice().multiply(agentDiscountrate)) : BigDecimal.ZERO;
    }

    /**
     * Computed from the price and the rate on every call, and not read from the agentPrice field:
     * price times the multiplier when it is strictly between 0 and 1, otherwise the full price.
     * The same example gives 100 × 0.8 = 80, which together with the saving of 20 adds back to the
     * price of 100.
     */
    public BigDecimal getAgentPrice() {
        BigDecimal agentDiscountrate = getAgentDiscountRate();
        return agentDiscountrate.compareTo(BigDecimal.ONE) == -1
                && agentDiscountrate.compareTo(BigDecimal.ZERO) == 1 ? getPrice().multiply(agentDiscountrate) : getPrice();
    }

    public void setAgentPrice(BigDecimal agentPrice) {
        this.agentPrice = agentPrice;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }

    public void setProductImageUrl(String productImageUrl) {
        this.productImageUrl = productImageUrl;
    }

    public ProductItemModel getProductItem() {
        return productItem;
    }

    public void setProductItem(ProductItemModel productItem) {
        this.productItem = productItem;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductNo() {
        return productNo;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public String getNormItems() {
        return normItems;
    }

    public void setNormItems(String normItems) {
        this.normItems = normItems;
    }

    /**
     * Zero in place of null, so order totals can add it directly.
     */
    public BigDecimal getLogisticsPrice() {
        return logisticsPrice == null ? BigDecimal.ZERO : logisticsPrice;
    }

    public void setLogisticsPrice(BigDecimal logisticsPrice) {
        this.logisticsPrice = logisticsPrice;
    }

    public BigDecimal getPrice() {
        return price == null ? BigDecimal.ZERO : price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
