/*
 * Plain friend bean for list display, with two built-in entries from getSystemFriends and a sort
 * letter normalised by setSortLetters. id, mobilePhone, sex and agentNo have getters but no
 * setters in this class.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.enums.Sex;
import com.eltatix.szapp.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友模型
 */
public class FriendModel {
    /** 序号 */
    private int id;
    /** 好友昵称 */
    private String nickname;
    /** 好友头像 */
    private String headImageUrl;

    /** 联系人拼音 */
    private String sortLetters;

    /** 好友备注名 */
    private String remarkName;
    /** 看列表类型 */
    private String listFlag;

    /** 好友手机号码 */
    private String mobilePhone;
    /** 好友性别 */
    private Sex sex;

    /** 好友所在地区 */
    private String region;

    /** 好友账号 */
    private String agentNo;

    /** 是否被拉黑 */
    private Boolean black;

    /***
     * 添加系统好友数据
     */
    public static List<FriendModel> getSystemFriends(){
        // Returns a new list on each call with two fixed entries, flagged "new" and "channel".
        // Every other field of these entries, id included, keeps its default.
        List<FriendModel> friendModels = new ArrayList<>();
        FriendModel friend = new FriendModel();
        friend.setNickname("新的好友");
        friend.setListFlag("new");
        friendModels.add(friend);

        FriendModel friend1 = new FriendModel();
        friend1.setNickname("小乐1号");
        friend1.setListFlag("channel");
        friendModels.add(friend1);
        return friendModels;
    }



    public int getId() {
        return id;
    }


    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public Sex getSex() {
        return sex;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getAgentNo() {
        return agentNo;
    }

    /**
     * Boxed Boolean, so it can be null when never set, unlike the primitive flag in Friend.
     */
    public Boolean getBlack() {
        return black;
    }

    public void setBlack(Boolean black) {
        this.black = black;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    /**
     * Follows the same rule as Friend.setLetter: a blank value gives "#"; otherwise the first
     * character is upper-cased and kept if it is A to Z, else "#". Example: "li" gives "L", and
     * "_x" gives "#".
     */
    public void setSortLetters(String letter) {
        if(StringUtils.isBlank(letter)){
            this.sortLetters = "#";
        }else {
            String sortString = letter.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                this.sortLetters = sortString.toUpperCase();
            } else {
                this.sortLetters = "#";
            }
        }
    }

    public String getListFlag() {
        return listFlag;
    }

    public void setListFlag(String listFlag) {
        this.listFlag = listFlag;
    }
}
