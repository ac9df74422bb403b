package com.eltatix.szapp.model;

import com.eltatix.szapp.enums.UpdatePossibility;

/**
 * Result of the app-update check: whether to update, and the apk URL.
 */
public class UpdatePossibilityModel {

    private UpdatePossibility updatePossibility;
    private String url;

    public UpdatePossibility getUpdatePossibility() {
        return updatePossibility;
    }

    public String getUrl() {
        return url;
    }
}
