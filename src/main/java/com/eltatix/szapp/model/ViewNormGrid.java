package com.eltatix.szapp.model;

import java.io.Serializable;

/**
 * One norm item button: key, shown value and whether it can be chosen.
 */
public class ViewNormGrid implements Serializable {

    public String key;
    public String value;
    public boolean enabled;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
