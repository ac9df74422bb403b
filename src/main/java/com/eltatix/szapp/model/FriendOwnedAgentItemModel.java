/*
 * Describes one item a friend is agent for, either a product or a shop as the type tells, with its
 * name, images, prices, scores, delivery time and categories. No field has a setter.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.enums.AgentItemType;
import java.math.BigDecimal;
import java.util.List;

/**
 * A product or shop a friend is agent for.
 */
public class FriendOwnedAgentItemModel {

    private long id;
    /**
     * The class does not tie the other fields to this type, so any object field may be null
     * whichever type is given.
     */
    private AgentItemType type;
    private String name;
    private String imageUrl;
    private String logoUrl;
    /**
     * Prices and scores are BigDecimal, so compare them with compareTo; equals also weighs the
     * scale, which makes 2.0 and 2.00 unequal.
     */
    private BigDecimal agentPrice;
    private BigDecimal originalPrice;
    private BigDecimal productScore;
    private BigDecimal shopScore;
    /**
     * A boxed Long, so unlike the primitive id it can be null.
     */
    private Long deliveryMillis;
    private List<String> productCategories;

    public long getId() {
        return id;
    }

    public AgentItemType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public BigDecimal getAgentPrice() {
        return agentPrice;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public BigDecimal getProductScore() {
        return productScore;
    }

    public BigDecimal getShopScore() {
        return shopScore;
    }

    public Long getDeliveryMillis() {
        return deliveryMillis;
    }

    public List<String> getProductCategories() {
        return productCategories;
    }
}
