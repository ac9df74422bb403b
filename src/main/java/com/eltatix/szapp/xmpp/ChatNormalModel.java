package com.eltatix.szapp.xmpp;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of a "normal" chat message (JSON): an event name such as online, offline, accepted or
 * updateSource, and its arguments.
 */
public class ChatNormalModel {

    private String name;

    private Map<String, String> args;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Kept as a plain HashMap copy: Gson writes an anonymous map subclass as null.
     */
    public void setArgs(HashMap<String, String> args) {
        this.args = args == null ? null : new HashMap<String, String>(args);
    }
}
