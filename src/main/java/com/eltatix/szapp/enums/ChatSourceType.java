package com.eltatix.szapp.enums;

/**
 * @desc 聊天信息来源
 */
public enum ChatSourceType {

    /**
     * A single product. PRODUCTS covers the case where the source cannot be told.
     */
    PRODUCT,
    /**
     * 其他消息无法判断来源,使用此类型
     */
    PRODUCTS,
    /**
     * 来源于店铺
     */
    SHOP,
    /**
     * 来源于订单
     */
    ORDER;

}
