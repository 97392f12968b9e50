// Stand-in for the GL renderer, which is not part of this build: it draws on an
// android.graphics.Canvas instead of through OpenGL.
package com.tencent.camera.gallery3d.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;

public class GLCanvas {
    private final Canvas canvas;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect rect = new Rect();
    private final ArrayList<Float> savedAlphas = new ArrayList<>();
    private float alpha = 1.0f;

    public GLCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Keeps the matrix and alpha, whatever the flags, until the matching restore.
     */
    public void save(int saveFlags) {
        canvas.save();
        savedAlphas.add(alpha);
    }

    public void restore() {
        canvas.restore();
        alpha = savedAlphas.remove(savedAlphas.size() - 1);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void translate(float x, float y, float z) {
        canvas.translate(x, y);
    }

    /**
     * The canvas is flat, so every rotation turns about the z axis.
     */
    public void rotate(float angle, float x, float y, float z) {
        canvas.rotate(angle);
    }

    /**
     * Takes nine values in android.graphics.Matrix order, starting at offset.
     */
    public void multiplyMatrix(float[] values, int offset) {
        Matrix matrix = new Matrix();
        matrix.setValues(Arrays.copyOfRange(values, offset, offset + 9));
        canvas.concat(matrix);
    }

    public void drawTexture(Texture texture, int x, int y, int width, int height) {
        paint.setAlpha(Math.round(alpha * 255));
        rect.set(x, y, x + width, y + height);
        canvas.drawBitmap(texture.bitmap, null, rect, paint);
    }

    public void fillRect(float x, float y, float width, float height, int color) {
        paint.setColor(color);
        paint.setAlpha(Math.round(alpha * Color.alpha(color)));
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    public long currentAnimationTimeMillis() {
        return SystemClock.uptimeMillis();
    }
}
