/*
 * Pairs an agent quota number with the list of replacement candidates; the getters hand back the
 * stored list itself.
 */
package com.eltatix.szapp.model;

import java.util.List;

public class ShopAgentReplaceModel {
    /**
     * Package access, so same-package code can read it without the getter.
     */
    int agentQuota;
    List<ShopAgentReplaceListModel> replaceList;

    public int getAgentQuota() {
        return agentQuota;
    }

    public void setAgentQuota(int agentQuota) {
        this.agentQuota = agentQuota;
    }

    public List<ShopAgentReplaceListModel> getReplaceList() {
        return replaceList;
    }

    public void setReplaceList(List<ShopAgentReplaceListModel> replaceList) {
        this.replaceList = replaceList;
    }
}
