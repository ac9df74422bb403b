package com.eltatix.szapp.enums;

/**
 * @description 筛选类型: what a filter choice picks (product category, brand, norm item, property item)
 */
public enum FilterType {
    /**
     * 分类
     */
    CATEGORY,
    /**
     * 品牌
     */
    BRAND,
    /**
     * 规格
     */
    NORM,
    /**
     * 属性
     */
    ITEM
}
