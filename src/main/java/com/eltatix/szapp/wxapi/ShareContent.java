package com.eltatix.szapp.wxapi;

import android.graphics.Bitmap;

/**
 * 分享内容
 */
public abstract class ShareContent {
    /**
     * 获取要分享的标题
     *
     * @return 标题
     */
    protected abstract String getTitle();

    /**
     * 获取分享方式（朋友圈、朋友、收藏）
     *
     * @return 分享方式
     */
    protected abstract int getShareWay();

    /**
     * 获取文字内容
     *
     * @return 文字内容
     */
    protected abstract String getContent();

    /**
     * 获取Url
     *
     * @return Url
     */
    protected abstract String getURL();

    /**
     * 获取图片
     *
     * @return 图片
     */
    protected abstract Bitmap getImage();

    /**
     * 获取图片资源
     *
     * @return 图片资源
     */
    protected abstract int getPicResource();
}
