/*
 * Draws the text once into a bitmap sized to fit it. setShadowLayer changes the kept Paint and
 * redraws, replacing the bitmap so later draws show the shadow.
 */
package com.tencent.camera.gallery3d.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * One line of text drawn into a Bitmap as wide as the text and as tall as the font.
 */
public class StringTexture extends Texture {
    private final String text;
    private final Paint paint;

    private StringTexture(String text, Paint paint) {
        super(draw(text, paint));
        this.text = text;
        this.paint = paint;
    }

    public static StringTexture newInstance(String text, float textSize, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(color);
        return new StringTexture(text, paint);
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        paint.setShadowLayer(radius, dx, dy, color);
        bitmap = draw(text, paint);
    }

    private static Bitmap draw(String text, Paint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Rounded up so that a fractional text width still fits inside the bitmap.
        int width = (int) Math.ceil(paint.measureText(text));
        // Height is descent minus the negative ascent, and the baseline sits at -ascent; ascent
        // -20 and descent 5 give 25 px with the baseline at 20.
        Bitmap bitmap = Bitmap.createBitmap(width, metrics.descent - metrics.ascent, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }
}
