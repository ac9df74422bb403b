/*
 * Holds the link, title, text and optional thumbnail of a web page for WXShareManager, which reads
 * them through the ShareContent getters. The fields are set by the constructor or the setters and
 * may stay null.
 */
package com.eltatix.szapp.wxapi;

import android.graphics.Bitmap;

import com.eltatix.szapp.R;

/**
 * A web page to share: its link, title, text and a thumbnail.
 */
public class ShareContentWebPage extends ShareContent {

    private String url;
    private String title;
    private String content;
    private Bitmap bitmap;

    public ShareContentWebPage() {
    }

    public ShareContentWebPage(String url, String title, String content) {
        this.url = url;
        this.title = title;
        this.content = content;
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected int getShareWay() {
        return WXShareManager.WEIXIN_SHARE_WAY_WEBPAGE;
    }

    @Override
    protected String getContent() {
        return content;
    }

    @Override
    protected String getURL() {
        return url;
    }

    /**
     * Stays null unless setBitmap is called; WXShareManager then sends no thumbnail.
     */
    @Override
    protected Bitmap getImage() {
        return bitmap;
    }

    /**
     * Always the launcher icon, whatever page is shared.
     */
    @Override
    protected int getPicResource() {
        return R.drawable.ic_launcher;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
