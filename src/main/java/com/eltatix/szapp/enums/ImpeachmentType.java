package com.eltatix.szapp.enums;

/**
 * @description 举报类型: what a report is about
 */
public enum ImpeachmentType {
    /**
     * 分享
     */
    NOTION,
    /**
     * 动态
     */
    FEED,
    /**
     * 文章
     */
    ARTICLE
}
