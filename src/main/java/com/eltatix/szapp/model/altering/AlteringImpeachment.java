/*
 * Mutable holder for a change to an impeachment: a type, a free-text reason, a target id and a
 * member id, each read and written through plain accessors with no checks.
 */
package com.eltatix.szapp.model.altering;

import com.eltatix.szapp.enums.ImpeachmentType;

public class AlteringImpeachment {

    private ImpeachmentType type;
    private String reason;
    /**
     * targetId is a primitive long, so an unset value reads as 0, while memberId is an Integer and
     * stays null until set.
     */
    private long targetId;
    private Integer memberId;

    public ImpeachmentType getType() {
        return type;
    }

    public void setType(ImpeachmentType type) {
        this.type = type;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public Integer getMemberId() {
        return memberId;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }
}
