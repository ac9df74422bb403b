package com.eltatix.szapp.model;

import java.io.Serializable;

/**
 * An agent a product can be bought through: agent number and nickname.
 */
public class FriendAgents implements Serializable {

    private String agentNo;
    private String nickname;

    public String getAgentNo() {
        return agentNo;
    }

    public String getNickname() {
        return nickname;
    }

    public FriendAgents(String agentNo, String nickname) {
        this.agentNo = agentNo;
        this.nickname = nickname;
    }
}
