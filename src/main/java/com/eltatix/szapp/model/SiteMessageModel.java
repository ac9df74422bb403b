/*
 * Holds one site message as read-only data, except the read flag, which can be set so the message
 * is marked read in place.
 */
package com.eltatix.szapp.model;

/**
 * A site message (站内信) to the member.
 */
public class SiteMessageModel {

    private long id;
    private String title;
    private String content;
    /**
     * A primitive long, so an unset send time reads 0.
     */
    private long sendTimestamp;
    private boolean read;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getSendTimestamp() {
        return sendTimestamp;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
