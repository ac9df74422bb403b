/*
 * Holds one reply to a feed as read-only data: its creation time, the replying member, the reply
 * text, and the feed's id and image URL.
 */
package com.eltatix.szapp.model;

/**
 * A reply to one of my feeds.
 */
public class FeedReplyModel {

    /**
     * A boxed Long, so a missing time stays null instead of reading as zero.
     */
    private Long createTime;
    private SocialMember member;
    private String content;
    private String feedImageUrl;
    private Long feedId;

    public Long getCreateTime() {
        return createTime;
    }

    public SocialMember getMember() {
        return member;
    }

    public String getContent() {
        return content;
    }

    public String getFeedImageUrl() {
        return feedImageUrl;
    }

    public Long getFeedId() {
        return feedId;
    }
}
