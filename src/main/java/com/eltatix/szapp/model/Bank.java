package com.eltatix.szapp.model;

import java.io.Serializable;

/**
 * A bank the agent can choose: code and name.
 */
public class Bank implements Serializable {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
