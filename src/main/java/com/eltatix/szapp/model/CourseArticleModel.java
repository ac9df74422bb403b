/*
 * Holds one course article's data read-only: id, title, content, author, cover image URL,
 * effective date as a string, read count and link. Every field is private with only a getter, so
 * nothing in this class changes them once the object is filled.
 */
package com.eltatix.szapp.model;

/**
 * A course article of the spread (推广) course list.
 */
public class CourseArticleModel {

    private long id;
    private String title;
    private String content;
    private String authorName;
    private String coverImageUrl;
    private String effectiveDate;
    private int readNum;
    private String url;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public int getReadNum() {
        return readNum;
    }

    public String getUrl() {
        return url;
    }
}
