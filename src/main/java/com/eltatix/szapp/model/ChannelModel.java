/*
 * Holds a channel's id, caption and subscribed flag; the flag is a Boolean, so it can be null, and
 * it is the only field with a setter.
 */
package com.eltatix.szapp.model;

/**
 * An article channel the member may subscribe to.
 */
public class ChannelModel {

    private int id;
    private String caption;
    private Boolean subscribed;

    public int getId() {
        return id;
    }

    public String getCaption() {
        return caption;
    }

    public Boolean getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(Boolean subscribed) {
        this.subscribed = subscribed;
    }
}
