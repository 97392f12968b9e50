package com.tencent.camera.gallery3d.ui;

/**
 * Content of one slot. render returns flags: 1 asks for another pass, 2 for another frame.
 */
public abstract class DisplayItem {
    protected int boxWidth;
    protected int boxHeight;

    public abstract long getIdentity();

    public abstract int render(GLCanvas canvas, int pass);

    public void setBox(int width, int height) {
        this.boxWidth = width;
        this.boxHeight = height;
    }
}
