package com.eltatix.szapp.model;

import java.util.List;

/**
 * The home activity block: a title and its floors.
 */
public class HomeBlockModel {

    private String title;
    private List<FloorModel> floors;

    public String getTitle() {
        return title;
    }

    public List<FloorModel> getFloors() {
        return floors;
    }
}
