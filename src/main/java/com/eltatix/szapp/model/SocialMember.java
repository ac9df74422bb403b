/*
 * Represents a friend or contact in the social features and can be passed between Android
 * components as a Parcelable. Two static factories build partial instances: a placeholder entry
 * marked with flag "new", and a copy of a MemberModel's id, nickname and avatar. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, since a Parcel is read back
 * strictly in the order it was written. Some getters replace null with "" or false for display
 * code.
 */
package com.eltatix.szapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltatix.szapp.enums.Sex;

import java.util.ArrayList;
import java.util.List;

public class SocialMember implements Parcelable {
    private int id;
    private Sex sex;
    private String headImageUrl;
    private String mobilePhone;
    private String agentNo;
    private String remarkName;
    private String nickname;
    private String region;
    /**
     * Boxed so "unknown" can be kept apart from false; the getter still reports null as false.
     */
    private Boolean attendedMe;
    private Boolean attendedByMe;
    /**
     * Not filled by either factory, so it stays null until a setter is called.
     */
    private String letter;

    private String flag;

    /**
     * Creates a new entry on each call with only the nickname and the flag "new" set; the id stays
     * 0, so callers tell it apart by its flag.
     */
    public static SocialMember getSpecialFriend() {
        List<SocialMember> list = new ArrayList<>();
        SocialMember friend = new SocialMember();
        friend.setNickname("新的好友");
        friend.setFlag("new");
        list.add(friend);
        return friend;
    }

    /**
     * Copies only id, nickname and head image; sex, region, remark name and the follow flags keep
     * their defaults.
     */
    public static SocialMember getSocialMember(MemberModel member) {
        SocialMember m = new SocialMember();
        m.setNickname(member.getNickname());
        m.setId(member.getId());
        m.setHeadImageUrl(member.getHeadImageUrl());
        return m;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Sex getSex() {
        return sex;
    }

    public void setSex(Sex sex) {
        this.sex = sex;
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

    public String getAgentNo() {
        return agentNo;
    }

    public void setAgentNo(String agentNo) {
        this.agentNo = agentNo;
    }

    public String getRemarkName() {
        return remarkName == null ? "" : remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Boolean getAttendedMe() {
        // The return type is boxed but the value is never null; an unset value reads as false.
        return attendedMe == null ? false : attendedMe;
    }

    public void setAttendedMe(Boolean attendedMe) {
        this.attendedMe = attendedMe;
    }

    public Boolean getAttendedByMe() {
        return attendedByMe == null ? false : attendedByMe;
    }

    public void setAttendedByMe(Boolean attendedByMe) {
        this.attendedByMe = attendedByMe;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // Sex is stored by ordinal, with -1 for null. Reordering the Sex constants would change
        // which value an ordinal stands for.
        dest.writeInt(this.sex == null ? -1 : this.sex.ordinal());
        dest.writeString(this.headImageUrl);
        dest.writeString(this.mobilePhone);
        dest.writeString(this.agentNo);
        dest.writeString(this.remarkName);
        dest.writeString(this.nickname);
        dest.writeString(this.region);
        // writeValue is used here instead of a primitive write so that null Boolean values survive
        // the round trip.
        dest.writeValue(this.attendedMe);
        dest.writeValue(this.attendedByMe);
        dest.writeString(this.letter);
        dest.writeString(this.flag);
    }

    public SocialMember() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote; adding a field means changing both methods
     * in the same position.
     */
    protected SocialMember(Parcel in) {
        this.id = in.readInt();
        int tmpSex = in.readInt();
        // Turns the ordinal back into the constant, and -1 back into null.
        this.sex = tmpSex == -1 ? null : Sex.values()[tmpSex];
        this.headImageUrl = in.readString();
        this.mobilePhone = in.readString();
        this.agentNo = in.readString();
        this.remarkName = in.readString();
        this.nickname = in.readString();
        this.region = in.readString();
        this.attendedMe = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.attendedByMe = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.letter = in.readString();
        this.flag = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel, so it must
     * keep this name and stay public.
     */
    public static final Parcelable.Creator<SocialMember> CREATOR = new Parcelable.Creator<SocialMember>() {
        @Override
        public SocialMember createFromParcel(Parcel source) {
            return new SocialMember(source);
        }

        @Override
        public SocialMember[] newArray(int size) {
            return new SocialMember[size];
        }
    };
}
