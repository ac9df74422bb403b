/*
 * Serializable bean for one item with an id, an AgentItemType, a name, an image URL and a
 * timestamp, with plain getters and setters only.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.enums.AgentItemType;

import java.io.Serializable;

public class MyAgentItemModel implements Serializable {

    private Long id;

    private AgentItemType type;

    /**
     * Primitive long, so an unset timestamp reads as 0 rather than null, while id is a boxed Long
     * that can be null.
     */
    private long agentTimestamp;

    private String name;

    private String imageUrl;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public AgentItemType getType() {
        return type;
    }

    public void setType(AgentItemType type) {
        this.type = type;
    }

    public long getAgentTimestamp() {
        return agentTimestamp;
    }

    public void setAgentTimestamp(long agentTimestamp) {
        this.agentTimestamp = agentTimestamp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
