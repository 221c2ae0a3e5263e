/*
 * Immutable pair of int width and height, set once by the constructor and read back through two
 * getters.
 */
package com.zalvavik.whitelabel.component.model;

/**
 * A measured width and height.
 */
public class Dimensions {

    private final int width;
    private final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
