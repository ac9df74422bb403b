/*
 * Kinds of item that can be sold on agency, each carrying a one-letter code returned by getType.
 */
package com.eltatix.szapp.enums;

/**
 * @description 可代销项目类型
 */
public enum AgentItemType {

    PRODUCT("P"),

    SHOP("S"),

    BRAND("B");

    private String type = null;

    AgentItemType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

}
