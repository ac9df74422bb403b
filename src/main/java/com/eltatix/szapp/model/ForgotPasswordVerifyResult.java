/*
 * Holds the outcome of the forgotten-password account check as read-only data. The verify type
 * picks the next step, and the member id, phone and bank code supply what that step needs.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.enums.ForgotPasswordVerifyType;
import java.io.Serializable;

/**
 * Result of the forgotten-password account check: how the member verifies next.
 */
public class ForgotPasswordVerifyResult implements Serializable {

    private ForgotPasswordVerifyType verifyingType;
    /**
     * A primitive int, so it reads 0 when no id was filled in.
     */
    private int memberId;
    private String mobilePhone;
    private String bankCode;

    public ForgotPasswordVerifyType getVerifyingType() {
        return verifyingType;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getBankCode() {
        return bankCode;
    }
}
