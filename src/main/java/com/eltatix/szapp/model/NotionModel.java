/*
 * Holds one shared notion as read-only content plus some mutable reaction fields. The attentive
 * flag, the attention count and the comment list have setters, so they can be updated in place
 * after a reaction. A notion can point to an article and can wrap another notion through origin.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.enums.InternalLinkType;
import java.io.Serializable;
import java.util.List;

/**
 * A shared notion (分享): who posted it, text, images, link, and the reactions to it.
 */
public class NotionModel implements Serializable {

    private Long id;
    private int memberId;
    private String memberName;
    private String headImageUrl;
    private String agentNo;
    private String content;
    /**
     * A primitive long, so a missing timestamp reads 0.
     */
    private long createTimestamp;
    /**
     * A plain array returned as it is, so changes made through the getter alter this model's own
     * array.
     */
    private String[] imageUrls;
    private InternalLinkType linkType;
    private String linkTarget;
    /**
     * The flag and the count are set independently, so changing one does not adjust the other. To
     * keep them in step, a toggle sets both, for example true and 5 to 6.
     */
    private boolean attentive;
    private int attentions;
    private List<NotionCommentModel> comments;
    private ListArticleModel article;
    /**
     * The same type as this class, so a shared notion can carry the notion it came from, which can
     * carry its own in turn.
     */
    private NotionModel origin;

    public Long getId() {
        return id;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public String getAgentNo() {
        return agentNo;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTimestamp() {
        return createTimestamp;
    }

    public String[] getImageUrls() {
        return imageUrls;
    }

    public InternalLinkType getLinkType() {
        return linkType;
    }

    public String getLinkTarget() {
        return linkTarget;
    }

    public boolean isAttentive() {
        return attentive;
    }

    public void setAttentive(boolean attentive) {
        this.attentive = attentive;
    }

    public int getAttentions() {
        return attentions;
    }

    public void setAttentions(int attentions) {
        this.attentions = attentions;
    }

    public List<NotionCommentModel> getComments() {
        return comments;
    }

    public void setComments(List<NotionCommentModel> comments) {
        this.comments = comments;
    }

    public ListArticleModel getArticle() {
        return article;
    }

    public NotionModel getOrigin() {
        return origin;
    }
}
