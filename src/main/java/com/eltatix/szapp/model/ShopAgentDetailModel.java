/*
 * Collects a shop's agency details, such as sales count, scores, delivery days, refund rate and
 * price ranges, and turns some of them into display strings. Each instance owns its own percent
 * and currency formatters, created with the default locale, which the display getters reuse.
 * Fields have package access, so code in the same package may set them directly rather than
 * through the setters. Price ranges are shown by formatting both bounds as currency and handing
 * them to StringUtils.getIntervalString.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.util.StringUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

public class ShopAgentDetailModel {
    /**
     * Its fraction-digit setting is changed inside getRefundRate, so the change stays in place for
     * any later use of this formatter.
     */
    NumberFormat percent=NumberFormat.getPercentInstance();
    /**
     * Currency symbol and separators follow the device's default locale.
     */
    NumberFormat currency=NumberFormat.getCurrencyInstance();
    String logoUrl;
    int saleNum;
    boolean agented;
    List<ShopAgentProductModel> product;
    int overplusAgentNum;
    BigDecimal minCommissionPrice;
    BigDecimal maxCommissionPrice;
    int countProductNum;
    int shopId;
    BigDecimal deliveryDay;
    String name;
    BigDecimal refundRate;
    BigDecimal minDiscountPrice;
    BigDecimal maxDiscountPrice;
    BigDecimal productScore;
    BigDecimal shopScore;

    public BigDecimal getShopScore() {
        return shopScore;
    }

    public void setShopScore(BigDecimal shopScore) {
        this.shopScore = shopScore;
    }

    public BigDecimal getProductScore() {
        return productScore;
    }

    public void setProductScore(BigDecimal productScore) {
        this.productScore = productScore;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /**
     * Declared here, apart from the other fields, but used only through getPrice and setPrice.
     */
    BigDecimal price;
    public boolean isAgented() {
        return agented;
    }

    public void setAgented(boolean agented) {
        this.agented = agented;
    }
    public BigDecimal getMinDiscountPrice() {
        return minDiscountPrice;
    }

    public void setMinDiscountPrice(BigDecimal minDiscountPrice) {
        this.minDiscountPrice = minDiscountPrice;
    }
    public BigDecimal getMaxDiscountPrice() {
        return maxDiscountPrice;
    }

    public void setMaxDiscountPrice(BigDecimal maxDiscountPrice) {
        this.maxDiscountPrice = maxDiscountPrice;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getSaleNum() {
        return saleNum;
    }

    public void setSaleNum(int saleNum) {
        this.saleNum = saleNum;
    }

    public List<ShopAgentProductModel> getProduct() {
        return product;
    }

    public void setProduct(List<ShopAgentProductModel> product) {
        this.product = product;
    }

    public int getOverplusAgentNum() {
        return overplusAgentNum;
    }

    public void setOverplusAgentNum(int overplusAgentNum) {
        this.overplusAgentNum = overplusAgentNum;
    }

    public BigDecimal getMinCommissionPrice() {
        return minCommissionPrice;
    }

    public void setMinCommissionPrice(BigDecimal minCommissionPrice) {
        this.minCommissionPrice = minCommissionPrice;
    }

    public int getCountProductNum() {
        return countProductNum;
    }

    public void setCountProductNum(int countProductNum) {
        this.countProductNum = countProductNum;
    }

    public BigDecimal getMaxCommissionPrice() {
        return maxCommissionPrice;
    }

    public void setMaxCommissionPrice(BigDecimal maxCommissionPrice) {
        this.maxCommissionPrice = maxCommissionPrice;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public BigDecimal getDeliveryDay() {
        return deliveryDay;
    }

    public void setDeliveryDay(BigDecimal deliveryDay) {
        this.deliveryDay = deliveryDay;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns a display string, not the number, so it does not match the BigDecimal setter. The
     * percent format multiplies by 100, so a rate of 0.05 becomes "5%", with at most three
     * fraction digits. A null rate gives the fixed text with 0%.
     */
    public String getRefundRate() {
        String refundRateStr;
        if (refundRate != null) {
            // Set on every call because this formatter is shared with other calls on the same
            // instance.
            percent.setMaximumFractionDigits(3);
            refundRateStr = ">平均值" + percent.format(refundRate);
        } else {
            refundRateStr = ">平均值0%";
        }
        return refundRateStr;
    }
    public void setRefundRate(BigDecimal refundRate) {
        this.refundRate = refundRate;
    }

    /**
     * Both bounds must be set: NumberFormat.format throws IllegalArgumentException when given
     * null.
     */
    public String getDiscountPriceMagin() {
        return StringUtils.getIntervalString(currency.format(getMinDiscountPrice()),currency.format(getMaxDiscountPrice()));
    }
    /**
     * Same as the discount range above, using the commission bounds; neither bound may be null.
     */
    public String getCommissionPriceMagin(){
        return StringUtils.getIntervalString(currency.format(getMinCommissionPrice()),currency.format(getMaxCommissionPrice()));
    }
}
