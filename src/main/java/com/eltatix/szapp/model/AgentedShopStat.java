/*
 * Agency statistics for one shop: commissions, refund rates, sales counts, suggested discount and
 * commission price bounds, and shop status. Most BigDecimal getters return ZERO for a missing
 * value. The two refund-rate getters instead return display strings that start with ">平均值" and end
 * with a percentage. The two range getters pass min and max, read through those null-safe getters,
 * to StringUtils.getIntervalString.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.enums.ShopStatusFlag;
import com.eltatix.szapp.util.StringUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;

/**
 * @description 代销店铺统计
 */
public class AgentedShopStat {

    /**
     * 代理日期
     */
    Long agencyDate;

    /**
     * 代理提成
     */
    BigDecimal agentCommission;

    /**
     * 最近代理提成
     */
    BigDecimal latestAgentCommission;

    /**
     * 退货率
     */
    BigDecimal refundRate;

    /**
     * 最近退货率
     */
    BigDecimal latestRefundRate;

    /**
     * 销量
     */
    long saleNum;

    /**
     * 最近销量
     */
    long latestSaleNum;

    /**
     * 最小建议折扣价
     */
    BigDecimal minDiscountPrice;
    /**
     * 最大建议折扣价
     */
    BigDecimal maxDiscountPrice;

    /**
     * 最大建议返点金额
     */
    BigDecimal maxCommissionPrice;

    /**
     * 最小建议返点金额
     */
    BigDecimal minCommissionPrice;

    /**
     * 店铺状态
     */
    ShopStatusFlag statusFlag;

    /**
     * Default-locale percent formatter, created per instance and shared by both refund-rate
     * getters; each of them sets three maximum fraction digits before formatting.
     */
    NumberFormat percent = NumberFormat.getPercentInstance();

    /**
     * Null reads as ZERO, and that ZERO also feeds the discount range string.
     */
    public BigDecimal getMinDiscountPrice() {
        if (null == minDiscountPrice) {
            return BigDecimal.ZERO;
        }

        return minDiscountPrice;
    }

    public void setMinDiscountPrice(BigDecimal minDiscountPrice) {
        this.minDiscountPrice = minDiscountPrice;
    }

    /**
     * Returned as stored and possibly null, unlike the price fields.
     */
    public Long getAgencyDate() {
        return agencyDate;
    }

    public void setAgencyDate(Long agencyDate) {
        this.agencyDate = agencyDate;
    }

    public BigDecimal getMinCommissionPrice() {
        if (null == minCommissionPrice) {
            return BigDecimal.ZERO;
        }

        return minCommissionPrice;
    }

    public void setMinCommissionPrice(BigDecimal minCommissionPrice) {
        this.minCommissionPrice = minCommissionPrice;
    }

    public BigDecimal getMaxCommissionPrice() {
        if (null == maxCommissionPrice) {
            return BigDecimal.ZERO;
        }

        return maxCommissionPrice;
    }

    public void setMaxCommissionPrice(BigDecimal maxCommissionPrice) {
        this.maxCommissionPrice = maxCommissionPrice;
    }

    public BigDecimal getMaxDiscountPrice() {
        if (null == maxDiscountPrice) {
            return BigDecimal.ZERO;
        }

        return maxDiscountPrice;
    }

    public void setMaxDiscountPrice(BigDecimal maxDiscountPrice) {
        this.maxDiscountPrice = maxDiscountPrice;
    }

    public BigDecimal getAgentCommission() {
        if (null == agentCommission) {
            return BigDecimal.ZERO;
        }

        return agentCommission;
    }

    public void setAgentCommission(BigDecimal agentCommission) {
        this.agentCommission = agentCommission;
    }

    /**
     * Sales counts are primitive longs, so an unset count reads 0 rather than null.
     */
    public long getLatestSaleNum() {
        return latestSaleNum;
    }

    public void setLatestSaleNum(long latestSaleNum) {
        this.latestSaleNum = latestSaleNum;
    }

    /**
     * Treats the rate as a fraction: 0.05 gives ">平均值5%" and 0.12345 gives ">平均值12.345%" in a
     * locale that uses a period. Null gives the fixed ">平均值0%".
     */
    public String getLatestRefundRate() {

        if (null != latestRefundRate) {
            percent.setMaximumFractionDigits(3);
            return ">平均值" + percent.format(latestRefundRate);
        } else {
            return ">平均值0%";
        }
    }

    public void setLatestRefundRate(BigDecimal latestRefundRate) {
        this.latestRefundRate = latestRefundRate;
    }

    public BigDecimal getLatestAgentCommission() {

        if (null == latestAgentCommission) {
            return BigDecimal.ZERO;
        }

        return latestAgentCommission;
    }

    public void setLatestAgentCommission(BigDecimal latestAgentCommission) {
        this.latestAgentCommission = latestAgentCommission;
    }

    public long getSaleNum() {
        return saleNum;
    }

    public void setSaleNum(long saleNum) {
        this.saleNum = saleNum;
    }

    /**
     * Same formatting as getLatestRefundRate, applied to the overall refund rate.
     */
    public String getRefundRate() {

        if (null != refundRate) {
            percent.setMaximumFractionDigits(3);
            return ">平均值" + percent.format(refundRate);
        } else {
            return ">平均值0%";
        }
    }

    public void setRefundRate(BigDecimal refundRate) {
        this.refundRate = refundRate;
    }

    /**
     * Missing bounds become ZERO, which String.valueOf prints as 0. A BigDecimal keeps its scale
     * in the text, e.g. 12.50 stays 12.50 before both ends go to getIntervalString.
     */
    public String getDiscountPriceMagin() {

        String disMin = String.valueOf(getMinDiscountPrice());
        String disMax = String.valueOf(getMaxDiscountPrice());

        return StringUtils.getIntervalString(disMin, disMax);
    }

    /**
     * Same as getDiscountPriceMagin, applied to the suggested commission bounds.
     */
    public String getCommissionPriceMagin() {

        String comMin = String.valueOf(getMinCommissionPrice());
        String comMax = String.valueOf(getMaxCommissionPrice());

        return StringUtils.getIntervalString(comMin, comMax);
    }

    public ShopStatusFlag getStatusFlag() {
        return statusFlag;
    }

    public void setStatusFlag(ShopStatusFlag statusFlag) {
        this.statusFlag = statusFlag;
    }
}
