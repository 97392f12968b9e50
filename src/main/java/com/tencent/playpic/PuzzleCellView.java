package com.tencent.playpic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.util.ImageFileUtil;

/**
 * One photo of the puzzle, cropped to fill its cell. Touches are reported to the activity's
 * handler: 5 on press (the cell number), 2 on a long press, 3 with each drag point in puzzle-box
 * coordinates after it, 4 when such a drag is released, and 6 on every release.
 */
public class PuzzleCellView extends View {
	public static class LongClickData {
		public int cellNo;
	}

	/** Photos are decoded down to at most this many pixels on their long side. */
	private static final int MAX_SIDE = 1024;

	/** True while a finger is on the cell. */
	public boolean active;
	private int cellNo;
	private Handler handler;
	private Uri imageUri;
	private Bitmap bitmap;
	private boolean longPressed;
	private float downX;
	private float downY;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			longPressed = true;
			LongClickData data = new LongClickData();
			data.cellNo = cellNo;
			send(2, data);
		}
	};

	public PuzzleCellView(Context context) {
		super(context);
	}

	public void setCellNo(int cellNo) {
		this.cellNo = cellNo;
	}

	public int getCellNo() {
		return cellNo;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setImageUri(Uri uri) {
		imageUri = uri;
		String path = ImageFileUtil.getPath(getContext(), uri);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
			opts.inSampleSize *= 2;
		}
		bitmap = BitmapFactory.decodeFile(path, opts);
		invalidate();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void rotateLeft() {
		rotate(-90);
	}

	public void rotateRight() {
		rotate(90);
	}

	private void rotate(float degrees) {
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			matrix.setRotate(degrees);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
					matrix, true);
			invalidate();
		}
	}

	/** Exchanges the photos of this cell and another. */
	void swapImage(PuzzleCellView other) {
		Uri uri = imageUri;
		imageUri = other.imageUri;
		other.imageUri = uri;
		Bitmap image = bitmap;
		bitmap = other.bitmap;
		other.bitmap = image;
		invalidate();
		other.invalidate();
	}

	/** Draws the photo scaled to cover width x height, centred, cropping what is over. */
	void drawImage(Canvas canvas, int width, int height) {
		if (bitmap != null && width > 0 && height > 0) {
			float scale = Math.max(width / (float) bitmap.getWidth(),
					height / (float) bitmap.getHeight());
			int srcWidth = (int) (width / scale);
			int srcHeight = (int) (height / scale);
			int left = (bitmap.getWidth() - srcWidth) / 2;
			int top = (bitmap.getHeight() - srcHeight) / 2;
			canvas.drawBitmap(bitmap, new Rect(left, top, left + srcWidth, top + srcHeight),
					new Rect(0, 0, width, height), paint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawImage(canvas, getWidth(), getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			active = true;
			longPressed = false;
			downX = event.getX();
			downY = event.getY();
			send(5, Integer.valueOf(cellNo));
			postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			if (longPressed) {
				View parent = (View) getParent();
				send(3, new Point((int) event.getX() + getLeft() + parent.getLeft(),
						(int) event.getY() + getTop() + parent.getTop()));
			} else if (Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration
					.get(getContext()).getScaledTouchSlop()) {
				removeCallbacks(longPress);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			if (longPressed) {
				send(4, null);
			}
			send(6, null);
			active = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void send(int what, Object obj) {
		handler.sendMessage(handler.obtainMessage(what, obj));
	}

	public void release() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
