/*
 * Holds a screen's width and height as two int fields, set together by the constructor and then
 * read or replaced one at a time through getters and setters.
 */
package com.cyverel.sdk.model;

/**
 * 当前屏幕的宽高
 * 
 */
public class ScreenDimension {
    private int widthDip;
    private int heightDip;

    public ScreenDimension(int widthDip, int heightDip) {
        super();
        this.widthDip = widthDip;
        this.heightDip = heightDip;
    }

    public int getWidthDip() {
        return widthDip;
    }

    public void setWidthDip(int widthDip) {
        this.widthDip = widthDip;
    }

    public int getHeightDip() {
        return heightDip;
    }

    public void setHeightDip(int heightDip) {
        this.heightDip = heightDip;
    }
}
