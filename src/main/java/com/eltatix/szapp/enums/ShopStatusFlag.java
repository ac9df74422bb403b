package com.eltatix.szapp.enums;

/**
 * @description 店铺状态
 */
public enum ShopStatusFlag {

    /**
     * 关闭
     */
    CLOSED,
    /**
     * 开启
     */
    OPEN,
    /**
     * 禁用(超时未入驻直接清除休眠商家资料前或商家账号被加入黑名单期间)
     */
    DISABLED,
    /**
     * 商家主动销毁或超过休眠期限间自动销毁
     */
    DELETED
}
