/*
 * Parcelable feed comment holding content, creation time, id, the author as a SocialMember, and
 * its list of replies. writeToParcel writes content, createTime, id, member and replies, and the
 * Parcel constructor reads them in that order. Replies are nested with writeTypedList and rebuilt
 * through FeedCommentReplyModel.CREATOR, so each reply's own parcel layout sits inside this one.
 */
package com.eltatix.szapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

// 动态评论模型
public class FeedCommentModel implements Parcelable {
    private String content;
    private Long createTime;
    private long id;
    private SocialMember member;
    private List<FeedCommentReplyModel> replies;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public SocialMember getMember() {
        return member;
    }

    public void setMember(SocialMember member) {
        this.member = member;
    }

    /**
     * Never returns null. The empty list handed out for a null field is new on each call and not
     * stored, so adding to it changes nothing here.
     */
    public List<FeedCommentReplyModel> getReplies() {
        return replies == null ? new ArrayList<FeedCommentReplyModel>() : replies;
    }

    public void setReplies(List<FeedCommentReplyModel> replies) {
        this.replies = replies;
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
        dest.writeString(this.content);
        dest.writeValue(this.createTime);
        dest.writeLong(this.id);
        // Passes 0 as flags rather than the flags given to writeToParcel.
        dest.writeParcelable(this.member, 0);
        // writeTypedList records a null list as -1 and createTypedArrayList turns that back into
        // null, so a null replies field round-trips as null.
        dest.writeTypedList(this.replies);
    }

    public FeedCommentModel() {
    }

    protected FeedCommentModel(Parcel in) {
        this.content = in.readString();
        this.createTime = (Long) in.readValue(Long.class.getClassLoader());
        this.id = in.readLong();
        this.member = in.readParcelable(SocialMember.class.getClassLoader());
        this.replies = in.createTypedArrayList(FeedCommentReplyModel.CREATOR);
    }

    public static final Parcelable.Creator<FeedCommentModel> CREATOR = new Parcelable.Creator<FeedCommentModel>() {
        @Override
        public FeedCommentModel createFromParcel(Parcel source) {
            return new FeedCommentModel(source);
        }

        @Override
        public FeedCommentModel[] newArray(int size) {
            return new FeedCommentModel[size];
        }
    };
}
