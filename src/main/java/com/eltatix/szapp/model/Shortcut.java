/*
 * Holds a home shortcut's caption and icon URL, with a LinkedImage whose type and target tell
 * where a tap leads.
 */
package com.eltatix.szapp.model;

/**
 * A home shortcut: caption, icon and link.
 */
public class Shortcut {

    private String caption;
    private String imageUrl;
    private LinkedImage link;

    public String getCaption() {
        return caption;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public LinkedImage getLink() {
        return link;
    }
}
