/*
 * Holds a seller's id, address, outlet name and region, plus three scores kept as BigDecimal so
 * decimal values are not rounded in binary.
 */
package com.eltatix.szapp.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class MerchantModel implements Serializable {
    //卖家id
    public Integer id;
    //卖家地址
    public String address;
    //卖家网点
    public String fullName;
    //卖家地区
    public String region;
    //配送得分
    public BigDecimal deliveryScore;
    //描述得分
    public BigDecimal descriptionScore;
    //服务得分
    public BigDecimal attitudeScore;
}
