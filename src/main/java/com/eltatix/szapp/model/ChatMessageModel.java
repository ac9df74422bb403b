/*
 * Mutable holder for one chat message, with private fields behind plain getters and setters that
 * neither validate nor convert values.
 */
package com.eltatix.szapp.model;

// 聊天消息
public class ChatMessageModel {
    private int id;
    private String text;
    private String chatFace;
    private Integer tag;
    private boolean fromMember;
    private long datetime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getChatFace() {
        return chatFace;
    }

    public void setChatFace(String chatFace) {
        this.chatFace = chatFace;
    }

    /**
     * tag is the only boxed field, so this returns null until setTag is called, and unboxing that
     * result to int would throw.
     */
    public Integer getTag() {
        return tag;
    }

    public void setTag(Integer tag) {
        this.tag = tag;
    }

    public boolean isFromMember() {
        return fromMember;
    }

    public void setFromMember(boolean fromMember) {
        this.fromMember = fromMember;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }
}
