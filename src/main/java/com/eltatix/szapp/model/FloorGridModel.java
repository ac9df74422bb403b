package com.eltatix.szapp.model;

/**
 * One cell of a floor's 3-column grid: position, size and the linked image.
 */
public class FloorGridModel {

    private int left;
    private int top;
    private int width;
    private int height;
    private LinkedImage image;

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public LinkedImage getImage() {
        return image;
    }
}
