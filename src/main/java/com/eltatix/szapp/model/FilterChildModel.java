package com.eltatix.szapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * A norm or property filter: its caption, the items to choose from and the chosen one.
 */
public class FilterChildModel implements Serializable {

    private String caption;
    private String defaultCaption;
    private int index;
    private List<KeyValueModel> items;

    public String getCaption() {
        return caption;
    }

    public String getDefaultCaption() {
        return defaultCaption;
    }

    public void setDefaultCaption(String defaultCaption) {
        this.defaultCaption = defaultCaption;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<KeyValueModel> getItems() {
        return items;
    }
}
