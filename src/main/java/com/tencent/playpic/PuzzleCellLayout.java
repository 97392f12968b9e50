package com.tencent.playpic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A cell of the puzzle box: its photo inset by a border on the sides that lie on the box's edge
 * and by half the gap between cells on the others.
 */
public class PuzzleCellLayout extends FrameLayout {
	private final PuzzleCellView cellView;
	private final int border;

	public PuzzleCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		border = (int) (4 * context.getResources().getDisplayMetrics().density);
		cellView = new PuzzleCellView(context);
		addView(cellView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public PuzzleCellView getCellView() {
		return cellView;
	}

	/** Takes PuzzleLayoutUtil's edge flags. */
	public void setEdges(int edges) {
		setPadding(inset(edges, PuzzleLayoutUtil.EDGE_LEFT), inset(edges, PuzzleLayoutUtil.EDGE_TOP),
				inset(edges, PuzzleLayoutUtil.EDGE_RIGHT), inset(edges, PuzzleLayoutUtil.EDGE_BOTTOM));
	}

	private int inset(int edges, int edge) {
		return (edges & edge) != 0 ? border : border / 2;
	}

	/**
	 * Draws the cell as it shows on screen into a new width x height bitmap, insets scaled to
	 * that size; null when the cell has no photo.
	 */
	public Bitmap renderBitmap(int width, int height) {
		if (cellView.getBitmap() == null) {
			return null;
		}
		float scale = getWidth() > 0 ? width / (float) getWidth() : 1;
		int left = (int) (getPaddingLeft() * scale);
		int top = (int) (getPaddingTop() * scale);
		int right = (int) (getPaddingRight() * scale);
		int bottom = (int) (getPaddingBottom() * scale);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(left, top);
		cellView.drawImage(canvas, width - left - right, height - top - bottom);
		return bitmap;
	}

	public void release() {
		cellView.release();
	}
}
