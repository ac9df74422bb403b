/*
 * Holds a member's data and merges profile changes into it: fromEntity copies the non-null profile
 * fields of a partial model onto this one. The fields without setters (username, fullname,
 * levelIconUrl, defaultAddress) change only by being filled from outside. The region field has a
 * setter but no getter.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.enums.Sex;

import java.io.Serializable;

/**
 * A member: the one logged in (as login returns it) or one found by a search. A profile change
 * is sent as a MemberModel carrying only the changed fields.
 */
public class MemberModel implements Serializable {

    /**
     * The id is public and boxed, so it can be read directly and can be null in a model that only
     * carries changes.
     */
    public Integer id;
    private String username;
    private String nickname;
    private String headImageUrl;
    private String mobilePhone;
    private Sex sex;
    private String identityNo;
    private String fullname;
    private String levelIconUrl;
    private String region;
    private AgentModel agent;
    private AddressModel defaultAddress;

    /**
     * Takes over the profile fields the other model carries; its null fields leave these as
     * they are.
     */
    public void fromEntity(MemberModel model) {
        // Each field is copied only when it is non-null, so a change model holding just a new
        // nickname leaves the head image, sex, region, phone and identity number as they were. No
        // field can be cleared to null this way. A null argument throws NullPointerException here.
        if (model.nickname != null) {
            nickname = model.nickname;
        }
        if (model.headImageUrl != null) {
            headImageUrl = model.headImageUrl;
        }
        if (model.sex != null) {
            sex = model.sex;
        }
        if (model.region != null) {
            region = model.region;
        }
        // Id, username, fullname, level icon, agent and default address are never taken over, even
        // when the other model has them.
        if (model.mobilePhone != null) {
            mobilePhone = model.mobilePhone;
        }
        if (model.identityNo != null) {
            identityNo = model.identityNo;
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public String getFullname() {
        return fullname;
    }

    public String getLevelIconUrl() {
        return levelIconUrl;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public AgentModel getAgent() {
        return agent;
    }

    public void setAgent(AgentModel agent) {
        this.agent = agent;
    }

    public AddressModel getDefaultAddress() {
        return defaultAddress;
    }
}
