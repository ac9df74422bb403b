package com.eltatix.szapp.model;

/**
 * One step of an order's logistics trace: when, and what happened.
 */
public class LogisticsMessageModel {

    private String time;
    private String content;

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
