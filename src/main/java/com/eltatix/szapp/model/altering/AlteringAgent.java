/*
 * Collects the agent application form one setter at a time: the identity number, phone, full name,
 * bank region, bank code, account number and branch, the region, and the id and value of an SMS
 * verify code. Getters exist only for the identity number, phone and verify code id, so the other
 * fields can only be written here.
 */
package com.eltatix.szapp.model.altering;

import java.io.Serializable;

/**
 * The agent application form (申请代言): identity, bank account and the SMS verify code.
 */
public class AlteringAgent implements Serializable {

    private String identityNo;
    private String mobilePhone;
    private String fullName;
    private String bankRegion;
    private String bankCode;
    private String bankAccountNo;
    private String bankBranchName;
    private String region;
    /**
     * A boxed Long, so it stays null until setVerifyCodeId is called.
     */
    private Long verifyCodeId;
    /**
     * The code itself has a setter but no getter.
     */
    private String verifyCode;

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setBankRegion(String bankRegion) {
        this.bankRegion = bankRegion;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setBankAccountNo(String bankAccountNo) {
        this.bankAccountNo = bankAccountNo;
    }

    public void setBankBranchName(String bankBranchName) {
        this.bankBranchName = bankBranchName;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Long getVerifyCodeId() {
        return verifyCodeId;
    }

    public void setVerifyCodeId(Long verifyCodeId) {
        this.verifyCodeId = verifyCodeId;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
