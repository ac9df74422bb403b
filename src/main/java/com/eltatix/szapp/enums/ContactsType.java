/*
 * Contact relationship states, each tied to a numeric string code; getValues maps a code back to
 * its constant.
 */
package com.eltatix.szapp.enums;

/**
 * @description 联系人真是关系类型
 */

public enum ContactsType {
    /**
     * 新增朋友
     */

    NEW("0"),

    /**
     * 添加信息List页面
     */

    ADD("1"),

    /**
     * 邀请信息List页面
     */
    INVITE("2"),

    /**
     * friend页面,表示与对方已成为朋友
     */
    FRIENDS("3"),

    /**
     * 接受请求页面,消息发送方为对方 且 对方为申请方
     */
    REQUEST_ME("4"),

    /**
     * 已经发出请求页面,消息发送方为我方 且 对方为申请方
     */
    ME_REQUEST("5"),

    /**
     * 申请已接受,不在team显示,只记录
     */

    SUCCESS("6");

    private String type = null;

    ContactsType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Scans all constants in declaration order, comparing codes with equals, so "3" gives FRIENDS,
     * while "7" or a null argument matches nothing and returns null.
     */
    public static ContactsType getValues(String type) {

        for (ContactsType temp : ContactsType.values()) {
            if (temp.getType().equals(type)) {
                return temp;
            }
        }

        return null;
    }
}
