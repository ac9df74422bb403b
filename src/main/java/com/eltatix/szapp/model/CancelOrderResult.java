package com.eltatix.szapp.model;

import com.eltatix.szapp.util.StringUtils;

import java.io.Serializable;

/**
 * The refund flag is a Boolean, so it reads as null when it was never set.
 */
public class CancelOrderResult implements Serializable {
    private long orderId;
    
    private long arrivalTimestamp;
    
    private Boolean refundSuccessful;

    /**
     * @return the orderId
     */
    public long getOrderId() {
        return orderId;
    }

    /**
     * @param orderId the orderId to set
     */
    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    /**
     * @return the arrivalTimestamp
     */
    public String getArrivalTimestamp() {
        // Returns formatted text from StringUtils.toMdhDate, not the raw timestamp, so the getter
        // and setter types differ.
        return StringUtils.toMdhDate(arrivalTimestamp);
    }

    /**
     * @param arrivalTimestamp the arrivalTimestamp to set
     */
    public void setArrivalTimestamp(long arrivalTimestamp) {
        this.arrivalTimestamp = arrivalTimestamp;
    }

    /**
     * @return the refundSuccessful
     */
    public Boolean getRefundSuccessful() {
        return refundSuccessful;
    }

    /**
     * @param refundSuccessful the refundSuccessful to set
     */
    public void setRefundSuccessful(Boolean refundSuccessful) {
        this.refundSuccessful = refundSuccessful;
    }
}
