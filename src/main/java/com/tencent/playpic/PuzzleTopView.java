package com.tencent.playpic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lies over the cells: it outlines the selected cell and, while a cell is dragged, draws its photo
 * under the finger and outlines the cell it would be dropped on. A drop swaps the two photos.
 */
public class PuzzleTopView extends View {
	public interface PuzzleTopViewInterface {
		int getSelectedCell();

		PuzzleCellLayout getCellLayout(int cellNo);

		void bringViewsToFront();

		int getCellCount();

		PuzzleCellView getCellView(int cellNo);

		Rect getCellRect(int cellNo);
	}

	private final Paint highlightPaint = new Paint();
	private final Paint targetPaint = new Paint();
	private PuzzleTopViewInterface listener;
	private Rect highlightRect;
	private Point touchPoint;

	public PuzzleTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = 3 * context.getResources().getDisplayMetrics().density;
		highlightPaint.setStyle(Paint.Style.STROKE);
		highlightPaint.setStrokeWidth(stroke);
		highlightPaint.setColor(0xFFFF8800);
		targetPaint.set(highlightPaint);
		targetPaint.setColor(Color.WHITE);
	}

	public void setListener(PuzzleTopViewInterface listener) {
		this.listener = listener;
	}

	/**
	 * Outlines rect, or nothing for null. With drop set, a drag that ends over another cell swaps
	 * that cell's photo with the selected cell's. Either way the drag ends.
	 */
	public void setHighlightRect(Rect rect, boolean drop) {
		if (drop && touchPoint != null) {
			int target = cellAt(touchPoint);
			if (target != 0) {
				listener.getCellView(listener.getSelectedCell()).swapImage(
						listener.getCellView(target));
			}
		}
		touchPoint = null;
		highlightRect = rect;
		invalidate();
	}

	/** The finger of a drag, in puzzle-box coordinates. */
	public void setTouchPoint(Point point) {
		if (touchPoint == null) {
			listener.bringViewsToFront();
		}
		touchPoint = point;
		invalidate();
	}

	/** The cell under point other than the selected one, or 0. */
	private int cellAt(Point point) {
		int selected = listener.getSelectedCell();
		for (int i = 1; i <= listener.getCellCount(); i++) {
			Rect rect = listener.getCellRect(i);
			if (i != selected && rect != null && rect.contains(point.x, point.y)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (highlightRect != null) {
			canvas.drawRect(highlightRect, highlightPaint);
		}
		if (touchPoint != null) {
			int target = cellAt(touchPoint);
			if (target != 0) {
				canvas.drawRect(listener.getCellRect(target), targetPaint);
			}
			int selected = listener.getSelectedCell();
			Rect rect = listener.getCellRect(selected);
			PuzzleCellView cellView = listener.getCellView(selected);
			if (rect != null && cellView != null) {
				int width = rect.width() / 2;
				int height = rect.height() / 2;
				canvas.saveLayerAlpha(null, 160);
				canvas.translate(touchPoint.x - width / 2, touchPoint.y - height / 2);
				cellView.drawImage(canvas, width, height);
				canvas.restore();
			}
		}
	}
}
