/*
 * Holds one product line of an order. The product id, name, image and chosen norm items are public
 * fields. It also holds the count, the prices, the agent number, and the evaluation flag and
 * result, all read-only.
 */
package com.eltatix.szapp.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A product line of an order.
 */
public class OrderProductModel implements Serializable {

    /**
     * The line has two ids, this one behind getId and productId behind getProductId, and both are
     * public fields.
     */
    public long id;
    public long productId;
    public String name;
    public String imageUrl;
    /**
     * The chosen norm items are held as one string, not as a list.
     */
    public String normItems;
    private int number;
    private BigDecimal price;
    private BigDecimal originalPrice;
    private String agentNo;
    private boolean evaluatable;
    private ProductEvaluationModel evaluation;

    public long getId() {
        return id;
    }

    public long getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getNormItems() {
        return normItems;
    }

    public int getNumber() {
        return number;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public String getAgentNo() {
        return agentNo;
    }

    public boolean isEvaluatable() {
        return evaluatable;
    }

    public ProductEvaluationModel getEvaluation() {
        return evaluation;
    }
}
