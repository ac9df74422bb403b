/*
 * Parcelable record pairing a feed id and image URL with a SocialMember and a boxed creation time,
 * so it can be written to an Android Parcel. writeToParcel and the Parcel constructor must handle
 * fields in the same order: createTime, feedId, feedImageUrl, member. A Parcel is read back by
 * position, so a field added to one must be added to the other at the same place.
 */
package com.eltatix.szapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedApprovalModel implements Parcelable {
    private Long createTime;
    private long feedId;
    private String feedImageUrl;
    private SocialMember member;

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public String getFeedImageUrl() {
        return feedImageUrl;
    }

    public void setFeedImageUrl(String feedImageUrl) {
        this.feedImageUrl = feedImageUrl;
    }

    public SocialMember getMember() {
        return member;
    }

    public void setMember(SocialMember member) {
        this.member = member;
    }

    //*************************************************************************
    // 序列化部分
    //*************************************************************************
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the boxed Long so a null createTime survives the round trip;
        // readValue in the constructor returns it.
        dest.writeValue(this.createTime);
        dest.writeLong(this.feedId);
        dest.writeString(this.feedImageUrl);
        // The incoming flags are forwarded; a null member is written as null and read back as
        // null.
        dest.writeParcelable(this.member, flags);
    }

    public FeedApprovalModel() {
    }

    protected FeedApprovalModel(Parcel in) {
        this.createTime = (Long) in.readValue(Long.class.getClassLoader());
        this.feedId = in.readLong();
        this.feedImageUrl = in.readString();
        this.member = in.readParcelable(SocialMember.class.getClassLoader());
    }

    public static final Parcelable.Creator<FeedApprovalModel> CREATOR = new Parcelable.Creator<FeedApprovalModel>() {
        @Override
        public FeedApprovalModel createFromParcel(Parcel source) {
            return new FeedApprovalModel(source);
        }

        @Override
        public FeedApprovalModel[] newArray(int size) {
            return new FeedApprovalModel[size];
        }
    };
}
