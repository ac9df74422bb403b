/*
 * Extends ProductModel with the data a product detail view needs: item variants, norms, property
 * pairs, price ranges, agent discount figures, flags and friend agents. Most BigDecimal getters
 * replace a null field with zero so callers can compute without null checks. getAgentDiscountRate
 * instead returns one minus the stored rate, and getLogisticsPrice returns its field unchanged.
 * getNorms hides lists that hold only nulls, and addFriendAgents creates its list on first use.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.enums.ProductStatus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

// 商品详情
public class DetailProductModel extends ProductModel implements Serializable {
    /**
     * Starts as an empty HashSet, so ProductItemModel's equals and hashCode decide duplicates and
     * iteration order is unspecified.
     */
    public Collection<ProductItemModel> items;
    public List<ProductNormModel> norms;
    public List<KeyValueModel> properties;
    public String activityLogoUrl;
    public String detailUrl;
    private int merchantId;
    private ProductStatus status;
    private BigDecimal minPrice;
    private BigDecimal maxPrice;
    private BigDecimal agentDiscountRate;
    /**
     * Public and without a null default, unlike the other prices, so getLogisticsPrice may return
     * null.
     */
    public BigDecimal logisticsPrice;
    private BigDecimal agentDiscountMinPrice;
    private BigDecimal agentDiscountMaxPrice;
    private String sizeDiffStr;
    private boolean hasActivity;
    private boolean hasMobilePrice;
    private boolean hasAgent;
    private String[] secondaryImageUrls;
    private List<FriendAgents> friendAgents;


    public DetailProductModel() {
        items = new HashSet<ProductItemModel>();
    }

    public BigDecimal getLogisticsPrice() {
        return logisticsPrice;
    }

    public void setLogisticsPrice(BigDecimal logisticsPrice) {
        this.logisticsPrice = logisticsPrice;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public List<KeyValueModel> getProperties() {
        return properties;
    }

    public void setProperties(List<KeyValueModel> properties) {
        this.properties = properties;
    }

    public Collection<ProductItemModel> getItems() {
        return items;
    }

    /**
     * Replaces the initial HashSet with the given collection as is, which may be a list with
     * duplicates or null.
     */
    public void setItems(Collection<ProductItemModel> items) {
        this.items = items;
    }

    public boolean isHasActivity() {
        return hasActivity;
    }

    public void setHasActivity(boolean hasActivity) {
        this.hasActivity = hasActivity;
    }

    public boolean isHasMobilePrice() {
        return hasMobilePrice;
    }

    public void setHasMobilePrice(boolean hasMobilePrice) {
        this.hasMobilePrice = hasMobilePrice;
    }

    public ProductStatus getStatus() {
        return status;
    }

    public void setStatus(ProductStatus status) {
        this.status = status;
    }

    public BigDecimal getAgentDiscountRate() {
        // Example: a stored 0.2 gives 0.8, and null gives zero, not one. Setting x and reading it
        // back therefore yields 1 - x.
        BigDecimal rate = agentDiscountRate == null ? BigDecimal.ZERO : BigDecimal.ONE.subtract(agentDiscountRate);
        return rate;
    }

    public void setAgentDiscountRate(BigDecimal agentDiscountRate) {
        this.agentDiscountRate = agentDiscountRate;
    }

    public String getActivityLogoUrl() {
        return activityLogoUrl;
    }

    public void setActivityLogoUrl(String activityLogoUrl) {
        this.activityLogoUrl = activityLogoUrl;
    }

    // 只有存在非空规格时才返回规格列表
    public List<ProductNormModel> getNorms() {
        // Example: [null, null] and an empty list give null, while [null, a] returns the whole
        // list, null entry included.
        if (norms != null) {
            for (ProductNormModel norm : norms) {
                if (norm != null) {
                    return norms;
                }
            }
        }
        return null;
    }

    public void setNorms(List<ProductNormModel> norms) {
        this.norms = norms;
    }

    public List<FriendAgents> getFriendAgents() {
        return friendAgents;
    }

    public void setFriendAgents(List<FriendAgents> friendAgents) {
        this.friendAgents = friendAgents;
    }

    public void addFriendAgents(FriendAgents friendAgents) {
        // The list is created lazily as an ArrayList; a null argument is still added.
        if (this.friendAgents == null) {
            this.friendAgents = new ArrayList<>();
        }
        this.friendAgents.add(friendAgents);
    }

    public String getSizeDiffStr() {
        return sizeDiffStr;
    }

    public void setSizeDiffStr(String sizeDiffStr) {
        this.sizeDiffStr = sizeDiffStr;
    }

    public String[] getSecondaryImageUrls() {
        return secondaryImageUrls;
    }

    public void setSecondaryImageUrls(String[] secondaryImageUrls) {
        this.secondaryImageUrls = secondaryImageUrls;
    }

    /**
     * Null maps to zero, so an unset price and a real zero look the same to callers.
     */
    public BigDecimal getAgentDiscountMaxPrice() {
        return agentDiscountMaxPrice == null ? BigDecimal.ZERO : agentDiscountMaxPrice;
    }

    public void setAgentDiscountMaxPrice(BigDecimal agentDiscountMaxPrice) {
        this.agentDiscountMaxPrice = agentDiscountMaxPrice;
    }

    public BigDecimal getAgentDiscountMinPrice() {
        return agentDiscountMinPrice == null ? BigDecimal.ZERO : agentDiscountMinPrice;
    }

    public void setAgentDiscountMinPrice(BigDecimal agentDiscountMinPrice) {
        this.agentDiscountMinPrice = agentDiscountMinPrice;
    }

    /**
     * Follows the same null-to-zero rule as the discount prices.
     */
    public BigDecimal getMinPrice() {
        return minPrice == null ? BigDecimal.ZERO : minPrice;
    }

    public void setMinPrice(BigDecimal minPrice) {
        this.minPrice = minPrice;
    }

    public BigDecimal getMaxPrice() {
        return maxPrice == null ? BigDecimal.ZERO : maxPrice;
    }

    public void setMaxPrice(BigDecimal maxPrice) {
        this.maxPrice = maxPrice;
    }

    /**
     * An int, so it reads 0 until setMerchantId is called.
     */
    public int getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    public boolean isHasAgent() {
        return hasAgent;
    }

    public void setHasAgent(boolean hasAgent) {
        this.hasAgent = hasAgent;
    }
}
