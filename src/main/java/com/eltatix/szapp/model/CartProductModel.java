/*
 * Serializable cart-entry data: Cart.formatEntity copies it into a cart row, and
 * Cart.findSameProduct uses it to look up a matching row.
 */
package com.eltatix.szapp.model;

import java.io.Serializable;

public class CartProductModel implements Serializable {

    public Long id;
    public String productNo;
    public Long productId;
    public Long productItemId;
    public int number;
    public String agentSymbol;
    public AgentSymbolWay agentSymbolWay;

    public String norm0Item;
    public String norm1Item;
    public String norm2Item;
}
