/*
 * Describes one purchasable variant of a product, made of up to three spec values plus a price, an
 * agent price, an id and a quantity. The spec values are gathered lazily into a list, and both
 * price getters return zero in place of null, so callers can do arithmetic without null checks.
 */
package com.eltatix.szapp.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductItemModel implements Serializable {
    private String norm0Item;
    private String norm1Item;
    private String norm2Item;
    private List<String> normItems;
    public BigDecimal price;
    public BigDecimal agentPrice;
    public Long id;
    public int number;

    /**
     * Builds the list on the first call and reuses it afterwards, so later changes to the three
     * spec fields are not reflected. Slots that are null are still added, so the list always holds
     * exactly three entries, for example [a, null, null].
     */
    public List<String> getNormItems() {
        if (normItems == null) {
            normItems = new ArrayList<>();
            normItems.add(getNorm0Item());
            normItems.add(getNorm1Item());
            normItems.add(getNorm2Item());
        }
        return normItems;
    }

    public String getNorm0Item() {
        return norm0Item;
    }

    public String getNorm1Item() {
        return norm1Item;
    }

    public String getNorm2Item() {
        return norm2Item;
    }

    /**
     * Returns BigDecimal.ZERO when no price was set, so sums over many items never fail on null.
     */
    public BigDecimal getPrice() {
        return price == null ? BigDecimal.ZERO : price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getAgentPrice() {
        return agentPrice == null ? BigDecimal.ZERO : agentPrice;
    }

    public void setAgentPrice(BigDecimal agentPrice) {
        this.agentPrice = agentPrice;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
