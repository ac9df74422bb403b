/*
 * Serializable holder for an agent's details: income amounts as BigDecimal, plus phone, agent
 * number, identity and bank account strings and a level icon count. The four amount getters return
 * BigDecimal.ZERO for a null field, so callers can add or display amounts without null checks. The
 * String getters have no such default and return null until set. setLevelIconCount keeps the count
 * non-negative by ignoring negative input.
 */
package com.eltatix.szapp.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * @description 代理详情
 */
public class AgentHelperModel implements Serializable {

    /**
     * symbol level icon count
     */
    private int levelIconCount;
    /**
     * Pk
     */
    private int id;

    /**
     * 最后收入
     */
    private BigDecimal lastIncome;

    /**
     * 未结算收入
     */
    private BigDecimal unsettledIncome;

    /**
     * 手机
     */
    private String mobilePhone;

    /**
     * 代理编号
     */
    private String agentNo;

    /**
     * 银行帐户号
     */
    private String bankAccountNo;

    /**
     * 可提现金额
     */
    private BigDecimal withdrawableAmount;

    /**
     * 已入账金额
     */
    private BigDecimal earnedIncome;
    /**
     * 开户银行
     */
    private String bankCode;

    /**
     * 开户银行全称
     */
    private String fullName;

    /**
     * 身份证号码
     */
    private String identityNo;
    /**
     * 银行帐户省份
     */
    private String bankRegion;
    /**
     * 银行帐户城市
     */
    private String bankBranchName;

    public int getLevelIconCount() {
        return levelIconCount;
    }

    /**
     * A negative value is dropped and the old count kept, e.g. setting 3 then -1 leaves 3.
     */
    public void setLevelIconCount(int levelIconCount) {
        if (levelIconCount < 0) {
            return;
        }

        this.levelIconCount = levelIconCount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * A null field reads as BigDecimal.ZERO; the field itself stays null, so only the getter hides
     * the gap.
     */
    public BigDecimal getLastIncome() {

        if (null == lastIncome) {
            return BigDecimal.ZERO;
        } else {
            return lastIncome;
        }
    }

    /**
     * Accepts null; getLastIncome then reports ZERO.
     */
    public void setLastIncome(BigDecimal lastIncome) {
        this.lastIncome = lastIncome;
    }

    /**
     * Same null-to-ZERO rule as getLastIncome.
     */
    public BigDecimal getUnsettledIncome() {
        if (null == unsettledIncome) {
            return BigDecimal.ZERO;
        } else {
            return unsettledIncome;
        }
    }

    public void setUnsettledIncome(BigDecimal unsettledIncome) {
        this.unsettledIncome = unsettledIncome;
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

    public String getBankAccountNo() {
        return bankAccountNo;
    }

    public void setBankAccountNo(String bankAccountNo) {
        this.bankAccountNo = bankAccountNo;
    }

    /**
     * Null reads as ZERO, so an unset amount compares equal to zero with compareTo.
     */
    public BigDecimal getWithdrawableAmount() {
        if (null == withdrawableAmount) {
            return BigDecimal.ZERO;
        } else {
            return withdrawableAmount;
        }
    }

    public void setWithdrawableAmount(BigDecimal withdrawableAmount) {
        this.withdrawableAmount = withdrawableAmount;
    }

    /**
     * Null reads as ZERO, matching the other amount getters.
     */
    public BigDecimal getEarnedIncome() {
        if (null == earnedIncome) {
            return BigDecimal.ZERO;
        } else {
            return earnedIncome;
        }
    }

    public void setEarnedIncome(BigDecimal earnedIncome) {
        this.earnedIncome = earnedIncome;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public String getBankRegion() {
        return bankRegion;
    }

    public void setBankRegion(String bankRegion) {
        this.bankRegion = bankRegion;
    }

    public String getBankBranchName() {
        return bankBranchName;
    }

    public void setBankBranchName(String bankBranchName) {
        this.bankBranchName = bankBranchName;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

}
