/*
 * Holds one notice addressed to the current user, with its source and target members, an image
 * URL, content text, an id and a numeric creation time. Only the content getter changes what it
 * returns: blank content reads as "" so views can show it directly. All other members are plain
 * getters and setters.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.util.StringUtils;

public class ToMeNotionModel {
    private String notionImageUrl;
    private String content;
    private long notionId;
    private MemberModel sourceMember;
    private MemberModel targetMember;
    /**
     * Kept as a long; no unit or conversion is applied here.
     */
    private long createTime;

    public String getContent() {
        // Any content that StringUtils.isBlank reports as blank, null included, is returned as "".
        return StringUtils.isBlank(content) ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public MemberModel getTargetMember() {
        return targetMember;
    }

    public void setTargetMember(MemberModel targetMember) {
        this.targetMember = targetMember;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getNotionId() {
        return notionId;
    }

    public void setNotionId(long notionId) {
        this.notionId = notionId;
    }

    public String getNotionImageUrl() {
        return notionImageUrl;
    }

    public void setNotionImageUrl(String notionImageUrl) {
        this.notionImageUrl = notionImageUrl;
    }

    public MemberModel getSourceMember() {
        return sourceMember;
    }

    public void setSourceMember(MemberModel sourceMember) {
        this.sourceMember = sourceMember;
    }
}
