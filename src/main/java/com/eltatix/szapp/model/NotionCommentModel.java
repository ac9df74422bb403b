/*
 * Serializable bean for one comment on a notion. It records the notion's id and image, the source
 * and target members, the text and a creation time, with only plain getters and setters.
 */
package com.eltatix.szapp.model;

import java.io.Serializable;

public class NotionCommentModel implements Serializable{

    private Long id;

    private int notionId;

    private String notionImageUrl;

    /**
     * Source and target are separate MemberModel references; either can be null, and the getters
     * return them as stored.
     */
    private MemberModel sourceMember;

    private MemberModel targetMember;

    private String content;

    /**
     * Boxed Long, so a missing creation time is null rather than 0.
     */
    private Long createTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getNotionId() {
        return notionId;
    }

    public void setNotionId(int notionId) {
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

    public MemberModel getTargetMember() {
        return targetMember;
    }

    public void setTargetMember(MemberModel targetMember) {
        this.targetMember = targetMember;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
}
