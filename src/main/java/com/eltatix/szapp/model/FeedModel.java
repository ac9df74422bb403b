/*
 * Carries one feed post (author details, text, images, link target, approval and comment figures)
 * and lets it cross Android component boundaries as a Parcelable. writeToParcel writes the fields
 * in a fixed order, and the protected Parcel constructor reads them back in exactly that order,
 * with CREATOR as the entry point the framework calls. The two sequences must change together, or
 * every later field is read from the wrong slot. Getters return fields as stored, except
 * getContent and getImageUrls, which normalise empty values.
 */
package com.eltatix.szapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltatix.szapp.enums.InternalLinkType;

import java.util.List;

public class FeedModel implements Parcelable{

    private String agentNo;

    private String headImageUrl;

    private String memberName;

    private int approvals;

    private boolean approved;

    private List<FeedCommentModel> comments;

    private String content;

    /**
     * Boxed so it can be null; writeValue and readValue carry a null through the parcel, which
     * writeLong could not, since unboxing null throws.
     */
    private Long id;

    private String[] imageUrls;

    private String linkTarget;

    private InternalLinkType linkType;

    private int memberId;

    private boolean official;

    private Long publishTime;

    /**
     * Written last and read last in the parcel, so a field added after it must be appended to both
     * sequences in the same position.
     */
    private int commentTotal;

    public int getCommentTotal() {
        return commentTotal;
    }

    public void setCommentTotal(int commentTotal) {
        this.commentTotal = commentTotal;
    }

    public String getAgentNo() {
        return agentNo;
    }



    public void setAgentNo(String agentNo) {
        this.agentNo = agentNo;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public int getApprovals() {
        return approvals;
    }

    public void setApprovals(int approvals) {
        this.approvals = approvals;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public List<FeedCommentModel> getComments() {
        return comments;
    }

    public void setComments(List<FeedCommentModel> comments) {
        this.comments = comments;
    }

    /**
     * Null content becomes an empty string, so callers can use it without a null check; the parcel
     * still writes the raw field, so a null survives a round trip.
     */
    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Both null and a zero-length array come back as null, so one null check tells a caller there
     * are no images. An empty array given to the setter is still stored and parcelled as it is.
     */
    public String[] getImageUrls() {
        if (imageUrls == null || imageUrls.length == 0) {
            return null;
        }
        return imageUrls;
    }

    public void setImageUrls(String[] imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getLinkTarget() {
        return linkTarget;
    }

    public void setLinkTarget(String linkTarget) {
        this.linkTarget = linkTarget;
    }

    public InternalLinkType getLinkType() {
        return linkType;
    }

    public void setLinkType(InternalLinkType linkType) {
        this.linkType = linkType;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public boolean isOfficial() {
        return official;
    }

    public void setOfficial(boolean official) {
        this.official = official;
    }

    public Long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Long publishTime) {
        this.publishTime = publishTime;
    }

    public FeedModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.agentNo);
        dest.writeString(this.headImageUrl);
        dest.writeString(this.memberName);
        dest.writeInt(this.approvals);
        // The flag is encoded as one byte, 1 or 0, and the constructor treats any non-zero byte as
        // true.
        dest.writeByte(this.approved ? (byte) 1 : (byte) 0);
        // Comments go out as a typed list of FeedCommentModel, which is why the constructor
        // rebuilds them with FeedCommentModel.CREATOR.
        dest.writeTypedList(this.comments);
        dest.writeString(this.content);
        dest.writeValue(this.id);
        dest.writeStringArray(this.imageUrls);
        dest.writeString(this.linkTarget);
        // The enum is sent by ordinal, with -1 standing for null. The reader indexes
        // InternalLinkType.values() with it, so both sides rely on the same declaration order of
        // that enum.
        dest.writeInt(this.linkType == null ? -1 : this.linkType.ordinal());
        dest.writeInt(this.memberId);
        dest.writeByte(this.official ? (byte) 1 : (byte) 0);
        dest.writeValue(this.publishTime);
        dest.writeInt(this.commentTotal);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reading one out of order shifts
     * every read that follows.
     */
    protected FeedModel(Parcel in) {
        this.agentNo = in.readString();
        this.headImageUrl = in.readString();
        this.memberName = in.readString();
        this.approvals = in.readInt();
        this.approved = in.readByte() != 0;
        this.comments = in.createTypedArrayList(FeedCommentModel.CREATOR);
        this.content = in.readString();
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.imageUrls = in.createStringArray();
        this.linkTarget = in.readString();
        int tmpLinkType = in.readInt();
        // Example: a null linkType was written as -1 and comes back null; an ordinal of 2 comes
        // back as values()[2].
        this.linkType = tmpLinkType == -1 ? null : InternalLinkType.values()[tmpLinkType];
        this.memberId = in.readInt();
        this.official = in.readByte() != 0;
        this.publishTime = (Long) in.readValue(Long.class.getClassLoader());
        this.commentTotal = in.readInt();
    }

    /**
     * The framework rebuilds single instances and arrays through this, and single instances are
     * delegated to the protected constructor.
     */
    public static final Creator<FeedModel> CREATOR = new Creator<FeedModel>() {
        @Override
        public FeedModel createFromParcel(Parcel source) {
            return new FeedModel(source);
        }

        @Override
        public FeedModel[] newArray(int size) {
            return new FeedModel[size];
        }
    };
}
