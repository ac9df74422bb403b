package com.eltatix.szapp.model;

import com.eltatix.szapp.enums.ShopStatusFlag;
import java.math.BigDecimal;

/**
 * An agented shop that may be replaced: its sum of agent prices and status.
 */
public class ShopAgentReplaceListModel {

    private int shopId;
    private String name;
    private String logoUrl;
    private BigDecimal sumAgentPrice;
    private ShopStatusFlag statusFlag;

    public int getShopId() {
        return shopId;
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public BigDecimal getSumAgentPrice() {
        return sumAgentPrice;
    }

    public ShopStatusFlag getStatusFlag() {
        return statusFlag;
    }
}
