/*
 * Parcelable reply within a feed comment thread, holding content, creation time, id, the replying
 * member and the member being replied to. FeedCommentModel nests lists of these through CREATOR.
 * The write order here (content, createTime, id, member, targetMember) must stay identical to the
 * read order in the Parcel constructor.
 */
package com.eltatix.szapp.model;

import android.os.Parcel;
import android.os.Parcelable;

// 动态评论回复模型
public class FeedCommentReplyModel implements Parcelable {
    private String content;
    private Long createTime;
    private long id;
    private SocialMember member;
    /**
     * Both members share the SocialMember type, so in the parcel they are told apart only by
     * position; swapping the two writes or the two reads would silently exchange them.
     */
    private SocialMember targetMember;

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

    public SocialMember getTargetMember() {
        return targetMember;
    }

    public void setTargetMember(SocialMember targetMember) {
        this.targetMember = targetMember;
    }

    //*************************************************************************
    // 序列化部分
    //**************************************************************************
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        // The boxed Long is written with writeValue so a null time is kept.
        dest.writeValue(this.createTime);
        dest.writeLong(this.id);
        // Both members are written with flags 0 rather than the incoming flags.
        dest.writeParcelable(this.member, 0);
        dest.writeParcelable(this.targetMember, 0);
    }

    public FeedCommentReplyModel() {

    }

    protected FeedCommentReplyModel(Parcel in) {
        this.content = in.readString();
        this.createTime = (Long) in.readValue(Long.class.getClassLoader());
        this.id = in.readLong();
        this.member = in.readParcelable(SocialMember.class.getClassLoader());
        this.targetMember = in.readParcelable(SocialMember.class.getClassLoader());
    }

    /**
     * createTypedArrayList in FeedCommentModel uses this to rebuild each reply.
     */
    public static final Parcelable.Creator<FeedCommentReplyModel> CREATOR = new Parcelable.Creator<FeedCommentReplyModel>() {
        @Override
        public FeedCommentReplyModel createFromParcel(Parcel source) {
            return new FeedCommentReplyModel(source);
        }

        @Override
        public FeedCommentReplyModel[] newArray(int size) {
            return new FeedCommentReplyModel[size];
        }
    };
}
