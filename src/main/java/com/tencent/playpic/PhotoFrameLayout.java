/*
 * Shows an optional frame bitmap decoded from a raw resource and stretches it over the whole view.
 * The view sizes itself to the bitmap times the scale, or to the box size when there is no bitmap,
 * so setFrame must run before layout for the sizes to be set. setFrame calls release first, so the
 * previous bitmap is recycled before the new one is decoded.
 */
package com.tencent.playpic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * The photo frame drawn over the puzzle box, centred on it at the frame art's size times the
 * frame scale.
 */
public class PhotoFrameLayout extends View {
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Bitmap frame;
	private int boxWidth;
	private int boxHeight;
	private float scale = 1;

	public PhotoFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Resource 0 takes the frame away. */
	public void setFrame(int resId, int boxWidth, int boxHeight, float scale) {
		// The old bitmap goes first, so resource 0 or a failed decode leaves no frame rather than
		// the previous one.
		release();
		if (resId != 0) {
			try (InputStream is = getResources().openRawResource(resId)) {
				frame = BitmapFactory.decodeStream(is);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		this.boxWidth = boxWidth;
		this.boxHeight = boxHeight;
		this.scale = scale;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (frame != null) {
			// For example, 600 x 600 art at scale 0.5 measures 300 x 300; the parent's measure
			// specs are ignored.
			setMeasuredDimension((int) (frame.getWidth() * scale), (int) (frame.getHeight() * scale));
		} else {
			setMeasuredDimension(boxWidth, boxHeight);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frame != null) {
			// A null source rect takes the whole bitmap, stretched to the measured size.
			canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), paint);
		}
	}

	public void release() {
		if (frame != null) {
			frame.recycle();
			// Recycled bitmaps can't be drawn, so the field is cleared to keep onMeasure and
			// onDraw off it.
			frame = null;
		}
	}
}
