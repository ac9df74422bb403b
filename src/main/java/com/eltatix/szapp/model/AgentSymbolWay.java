package com.eltatix.szapp.model;

/**
 * @description 生产代理标识方法
 */
public enum AgentSymbolWay {

    /**
     * 用户输入
     */
    INPUT,
    /**
     * 弹出链接选择
     */
    SELECT,
    /**
     * 对方传入
     */
    TRANSMITTED,
    /**
     * 弹出三方分享
     */
    SHARE;
}
