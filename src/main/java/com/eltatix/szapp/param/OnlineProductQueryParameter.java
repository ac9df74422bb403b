/*
 * Serializable set of product search filters held in public fields, plus a sort map from column
 * name to a descending flag. setOrder, getOrder and clearOrder all go through getExactlyOrder,
 * which creates the map on first use. setOrderString parses a comma-separated text of columns into
 * that same map.
 */
package com.eltatix.szapp.param;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class OnlineProductQueryParameter implements Serializable {

    public int pageNo;
    public int pageSize;
    public BigDecimal minPrice;
    public BigDecimal maxPrice;
    public Integer minSaleNum;
    public Integer maxSaleNum;
    public Integer[] brandIds;
    public String productNo;
    public String name;
    public String region;
    public String internalNo;
    public String[][] normItems;
    public String[][] properties;

    /**
     * Keys are column names; true means descending and false ascending. The map stays null until
     * one of the order methods creates it.
     */
    public Map<String, Boolean> orders;

    public final void setOrder(String orderColumn, Boolean desc) {
        getExactlyOrder().put(orderColumn, desc);
    }

    public final Boolean getOrder(String orderColumn) {
        return getExactlyOrder().get(orderColumn);
    }

    public final void clearOrder() {
        getExactlyOrder().clear();
    }

    public final void setOrderString(String orderColumn) {
        // parseOrders returns null for blank text; otherwise it has already written into the
        // orders field before it returns.
        Map<String, Boolean> map = parseOrders(orderColumn);
        if (map != null) {
            orders.putAll(map);
        }
    }


    private Map<String, Boolean> getExactlyOrder() {
        if (orders == null) {
            orders = new HashMap<String, Boolean>();
        }
        return orders;
    }

    // Parses "field [desc|asc], ..." into the order map; true means descending
    private Map<String, Boolean> parseOrders(String orderColumn) {
        orderColumn = orderColumn.trim();
        if (orderColumn == null || orderColumn.equals("")) {
            return null;
        }
        else {
            Map<String, Boolean> orders = getExactlyOrder();
            // Each comma-separated item is split on single spaces, so "price desc,sales" gives
            // price mapped to true and sales mapped to false.
            String[] items = orderColumn.split(",");
            for (String item : items) {
                String[] kv = item.split(" ");
                if (kv.length == 1) {
                    orders.put(kv[0], false);
                }
                else if (kv.length == 2) {
                    if ("desc".equalsIgnoreCase(kv[1])) {
                        orders.put(kv[0], true);
                    }
                    else if ("asc".equalsIgnoreCase(kv[1])) {
                        orders.put(kv[0], false);
                    }
                }
            }
            return orders;
        }
    }
}
