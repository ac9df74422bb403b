/*
 * Holds one filter choice and, through subs, a tree of nested choices of the same type. Key and
 * value can be changed, while the count and the subs can only be read.
 */
package com.eltatix.szapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * A filter choice: key, shown value, product count and sub-choices.
 */
public class KeyValueModel implements Serializable {

    private String key;
    private String value;
    /**
     * A primitive int, so an absent count reads as 0.
     */
    private int number;
    private List<KeyValueModel> subs;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getNumber() {
        return number;
    }

    public List<KeyValueModel> getSubs() {
        return subs;
    }
}
