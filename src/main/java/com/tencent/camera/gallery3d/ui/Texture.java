/*
 * Wraps a Bitmap whose size is the texture's size. Both draw methods go through
 * GLCanvas.drawTexture, either at the natural size or at a given width and height.
 */
package com.tencent.camera.gallery3d.ui;

import android.graphics.Bitmap;

/**
 * A picture held as a Bitmap and drawn through GLCanvas.drawTexture.
 */
public abstract class Texture {
    /**
     * Package-private and not final, so a subclass such as StringTexture can replace it after
     * construction.
     */
    Bitmap bitmap;

    Texture(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public void draw(GLCanvas canvas, int x, int y) {
        canvas.drawTexture(this, x, y, getWidth(), getHeight());
    }

    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        canvas.drawTexture(this, x, y, w, h);
    }
}
