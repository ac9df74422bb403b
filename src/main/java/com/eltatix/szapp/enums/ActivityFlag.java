package com.eltatix.szapp.enums;

/**
 * @desc 聊天信息类型
 */
public enum ActivityFlag {

    /**
     * 等待对方审核加入朋友
     */
    LETTER_REQUEST_ADD,
    /**
     * 等待对方确认现在已成为朋友
     */
    LETTER_REQUEST_INVITE,
    /**
     * 等待接收对方同意信息
     */
    STRANGE_MEMBER,
    /**
     * 朋友信息
     */
    MEMBER,
    /**
     * 最后的确认信息
     */
    ACCEPT_MEMBER;
}
