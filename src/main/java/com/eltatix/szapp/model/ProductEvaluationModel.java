/*
 * Carries one product review between layers as a serializable bean: a numeric score, an anonymity
 * flag, two review texts and two reply texts with their own time strings, and an optional array of
 * image URLs. Every field is public and also has a plain getter and setter, so callers may use
 * either. Nothing is checked or converted, and times stay as strings exactly as they were given.
 */
package com.eltatix.szapp.model;

import java.io.Serializable;

public class ProductEvaluationModel implements Serializable{
    /**
     * Boxed, so it can be null when the record has no id yet; orderProductId is a primitive and
     * defaults to 0 instead.
     */
    public Long id;

    public long orderProductId;

    public String username;

    public String normItems;

    /**
     * No range is enforced here, so any int is stored as given.
     */
    public int score;

    public boolean anonymous;

    public String comment1;

    public String createTime;

    public String comment2;

    public String comment2Time;

    public String explanation1;

    public String explan1Time;

    public String explanation2;

    public String explan2Time;

    /**
     * May be null when the review has no images.
     */
    public String[] imageUrls;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getOrderProductId() {
        return orderProductId;
    }

    public void setOrderProductId(long orderProductId) {
        this.orderProductId = orderProductId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNormItems() {
        return normItems;
    }

    public void setNormItems(String normItems) {
        this.normItems = normItems;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public String getComment1() {
        return comment1;
    }

    public void setComment1(String comment1) {
        this.comment1 = comment1;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getComment2() {
        return comment2;
    }

    public void setComment2(String comment2) {
        this.comment2 = comment2;
    }

    public String getComment2Time() {
        return comment2Time;
    }

    public void setComment2Time(String comment2Time) {
        this.comment2Time = comment2Time;
    }

    public String getExplanation1() {
        return explanation1;
    }

    public void setExplanation1(String explanation1) {
        this.explanation1 = explanation1;
    }

    public String getExplan1Time() {
        return explan1Time;
    }

    public void setExplan1Time(String explan1Time) {
        this.explan1Time = explan1Time;
    }

    public String getExplanation2() {
        return explanation2;
    }

    public void setExplanation2(String explanation2) {
        this.explanation2 = explanation2;
    }

    public String getExplan2Time() {
        return explan2Time;
    }

    public void setExplan2Time(String explan2Time) {
        this.explan2Time = explan2Time;
    }

    /**
     * Returns the stored array itself, not a copy, so changes a caller makes to its elements show
     * up in this model; a null field stays null.
     */
    public String[] getImageUrls() {
        return imageUrls == null ? null : imageUrls;
    }

    public void setImageUrls(String[] imageUrls) {
        this.imageUrls = imageUrls;
    }
}
