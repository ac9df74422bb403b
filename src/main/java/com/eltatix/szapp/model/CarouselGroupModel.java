package com.eltatix.szapp.model;

import com.eltatix.szapp.enums.InternalLinkType;

/**
 * A home carousel image and where a tap leads (type, target, shopId).
 */
public class CarouselGroupModel {

    private String url;
    private InternalLinkType type;
    private String target;
    private String shopId;

    public String getUrl() {
        return url;
    }

    public InternalLinkType getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    public String getShopId() {
        return shopId;
    }
}
