/*
 * Plain bean for one item tied to a friend: the friend's id and nickname, the item's AgentItemType
 * and name, a timestamp and a new count. It has no logic beyond getters and setters.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.enums.AgentItemType;

public class FriendAgentItemModel {

    private int friendId;

    private AgentItemType type;

    private String name;

    /**
     * Boxed Long, so the timestamp can be null when unset, unlike the primitive long in
     * MyAgentItemModel.
     */
    private Long agentTimestamp;

    private String friendNickname;

    private int newCount;

    public int getFriendId() {
        return friendId;
    }

    public void setFriendId(int friendId) {
        this.friendId = friendId;
    }

    public AgentItemType getType() {
        return type;
    }

    public void setType(AgentItemType type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getAgentTimestamp() {
        return agentTimestamp;
    }

    public void setAgentTimestamp(Long agentTimestamp) {
        this.agentTimestamp = agentTimestamp;
    }

    public String getFriendNickname() {
        return friendNickname;
    }

    public void setFriendNickname(String friendNickname) {
        this.friendNickname = friendNickname;
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }
}
