/*
 * Holds one delivery address in public fields with matching accessors; being Serializable, it can
 * be written whole by Java serialization.
 */
package com.eltatix.szapp.model;

import java.io.Serializable;

/**
 * 收货地址. region is the leaf code of the region table; regionName its display text.
 */
public class AddressModel implements Serializable {

    /**
     * An Integer, so unlike the boolean field it can be null.
     */
    public Integer id;
    public String recipient;
    public String phone;
    public String region;
    public String detail;
    public boolean defaultAddress;
    /**
     * Nothing in this class assigns it; it has a getter but no setter.
     */
    private String regionName;

    public Integer getId() {
        return id;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isDefaultAddress() {
        return defaultAddress;
    }

    public void setDefaultAddress(boolean defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    public String getRegionName() {
        return regionName;
    }
}
