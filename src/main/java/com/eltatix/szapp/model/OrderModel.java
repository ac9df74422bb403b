/*
 * Holds one order of a single shop as read-only data, apart from the status, which has a setter so
 * it can be changed on an order already loaded. The order bundles the shop and merchant, the price
 * totals, the recipient, phone and address, the logistics code and number, flags for refund and
 * evaluation, and its product lines as OrderProductModel.
 */
package com.eltatix.szapp.model;

import com.eltatix.szapp.enums.OrderStatus;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * An order of one shop: status, prices, delivery address and products.
 */
public class OrderModel implements Serializable {

    /**
     * The id is public as well as behind getId, so it can be read or assigned directly.
     */
    public long id;
    private String orderNo;
    private int shopId;
    private String shopName;
    private int merchantId;
    private OrderStatus status;
    /**
     * The prices are BigDecimal, so sums stay exact: 10.10 plus 0.20 gives 10.30 with no
     * floating-point rounding.
     */
    private BigDecimal totalPrice;
    private BigDecimal logisticsPrice;
    /**
     * Kept as text, unlike the numeric timestamps of other models, so it is not parsed here.
     */
    private String createTime;
    private String recipient;
    private String phone;
    private String region;
    private String address;
    private String message;
    private String logisticsCode;
    private String logisticsOrderNo;
    /**
     * Both flags come from outside, and nothing here derives them from the status.
     */
    private boolean refundable;
    private boolean evaluatable;
    private List<OrderProductModel> products;

    public long getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public BigDecimal getLogisticsPrice() {
        return logisticsPrice;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getPhone() {
        return phone;
    }

    public String getRegion() {
        return region;
    }

    public String getAddress() {
        return address;
    }

    public String getMessage() {
        return message;
    }

    public String getLogisticsCode() {
        return logisticsCode;
    }

    public String getLogisticsOrderNo() {
        return logisticsOrderNo;
    }

    public boolean isRefundable() {
        return refundable;
    }

    public boolean isEvaluatable() {
        return evaluatable;
    }

    public List<OrderProductModel> getProducts() {
        return products;
    }
}
