package com.tencent.playpic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.beauti.unngfse.R;

import java.util.ArrayList;

/**
 * Pinjie (stitch) mode: the photos stacked top to bottom at the box's width on paper, padding
 * around them and gap between them, with the pinjie frame stretched over the whole.
 */
public class PhotoPinjieLayout extends View {
	public int padding;
	public int gap;
	private final ArrayList<Bitmap> images = new ArrayList<Bitmap>();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Drawable frame;
	private float boxWidth;

	public PhotoPinjieLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		padding = (int) (8 * density);
		gap = (int) (4 * density);
		setBackgroundResource(R.drawable.pinjie_paper);
	}

	public void setBoxWidth(float boxWidth) {
		this.boxWidth = boxWidth;
		requestLayout();
	}

	/** Puts a photo into slot index, the next slot or one already filled. */
	public void setImage(int index, Bitmap bitmap) {
		if (index < images.size()) {
			images.set(index, bitmap);
		} else {
			images.add(bitmap);
		}
		requestLayout();
		invalidate();
	}

	/** Resource 0 takes the frame away; relayout measures the stack again. */
	public void setFrame(int resId, boolean relayout) {
		frame = resId == 0 ? null : getResources().getDrawable(resId);
		if (relayout) {
			requestLayout();
		}
		invalidate();
	}

	/** Lays the photos out at width, drawing them when canvas is not null; returns the height. */
	private int stack(Canvas canvas, int width) {
		int y = padding;
		int imageWidth = width - 2 * padding;
		for (int i = 0; i < images.size(); i++) {
			Bitmap image = images.get(i);
			int height = (int) (image.getHeight() * (imageWidth / (float) image.getWidth()));
			if (canvas != null) {
				canvas.drawBitmap(image, null, new Rect(padding, y, padding + imageWidth, y + height),
						paint);
			}
			y += height + (i < images.size() - 1 ? gap : padding);
		}
		return y;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension((int) boxWidth, stack(null, (int) boxWidth));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		stack(canvas, getWidth());
		drawFrame(canvas, getWidth(), getHeight());
	}

	/** Stretches the frame over width x height. */
	public void drawFrame(Canvas canvas, int width, int height) {
		if (frame != null) {
			frame.setBounds(0, 0, width, height);
			frame.draw(canvas);
		}
	}

	public void release() {
		images.clear();
		frame = null;
	}
}
