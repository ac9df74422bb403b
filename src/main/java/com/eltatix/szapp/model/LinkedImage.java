/*
 * Holds an image URL together with the in-app link type, target and shop id that a tap on it
 * follows, all read-only.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.enums.InternalLinkType;

/**
 * An image with the in-app link a tap follows.
 */
public class LinkedImage {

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
