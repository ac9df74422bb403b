/*
 * Holds one cart line: the product and its chosen norm items, the count, the plain, original,
 * agent and favorable prices, the agent symbol and how it was given, the friend agents to choose
 * from, and flags for activity, mobile price, agent and validity. The count, agent symbol and
 * symbol way can be changed, and isSelected is a public field a cart screen can toggle.
 */
package com.eltatix.szapp.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * A cart line; sent back as it is when ordering from the cart.
 */
public class ViewPurchaseModel implements Serializable {

    /**
     * This id names the cart entry, while productId names the product. Only this one is private,
     * with a getter alone.
     */
    private long cartProductId;
    public long productId;
    public String productName;
    public String productImageUrl;
    public String normItems;
    /**
     * The number and totalNum fields are public as well as having accessors, so they can change
     * without going through the setter.
     */
    public int number;
    public int totalNum;
    private BigDecimal price;
    private BigDecimal originalPrice;
    private BigDecimal agentPrice;
    private BigDecimal agentFavorablePrice;
    public String agentSymbol;
    /**
     * AgentSymbolWay is used without an import, so it belongs to this same package.
     */
    private AgentSymbolWay agentSymbolWay;
    private List<FriendAgents> friendAgents;
    private boolean hasActivity;
    private boolean hasMobilePrice;
    private boolean hasAgent;
    /**
     * The valid and isSelected fields are public. isSelected has no accessor and is reached only
     * as a field, while isValid reads valid.
     */
    public boolean valid;
    public boolean isSelected;

    public long getCartProductId() {
        return cartProductId;
    }

    public long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public BigDecimal getOriginalPrice() {
        return originalPrice;
    }

    public BigDecimal getAgentPrice() {
        return agentPrice;
    }

    public BigDecimal getAgentFavorablePrice() {
        return agentFavorablePrice;
    }

    public String getAgentSymbol() {
        return agentSymbol;
    }

    public void setAgentSymbol(String agentSymbol) {
        this.agentSymbol = agentSymbol;
    }

    public AgentSymbolWay getAgentSymbolWay() {
        return agentSymbolWay;
    }

    public void setAgentSymbolWay(AgentSymbolWay agentSymbolWay) {
        this.agentSymbolWay = agentSymbolWay;
    }

    public List<FriendAgents> getFriendAgents() {
        return friendAgents;
    }

    public boolean isHasActivity() {
        return hasActivity;
    }

    public boolean isHasMobilePrice() {
        return hasMobilePrice;
    }

    public boolean isHasAgent() {
        return hasAgent;
    }

    public boolean isValid() {
        return valid;
    }
}
