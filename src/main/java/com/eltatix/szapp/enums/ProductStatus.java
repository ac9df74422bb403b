package com.eltatix.szapp.enums;

/**
 * @description 商品状态
 */
public enum ProductStatus {

    /**
     * 正常上架
     */
    ON,
    /**
     * 手动下架
     */
    ACTIVE_OFF,
    /**
     * 被平台下架
     */
    FORCED_OFF,

    /**
     * 新建商品(未主动提交上架请求)
     */
    NEVER_ON,
    /**
     * 自动上下架
     */
    TIMED_ON,

    /**
     * 售空(报货)
     */

    SOLD_OUT,

    /**
     * 商品已删除
     */
    DELETED,

    /**
     * 店铺关闭
     */
    SHOP_COLSED,

    /**
     * 商品恢复(回复到原有在线状态,包含原有售空商品)
     */

    RECOVERY,

    /**
     * Kept last, so the other constants keep their ordinal values.
     */
    SHOP_DISABLE;

}
