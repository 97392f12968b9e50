package com.tencent.playpic;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * A thumbnail in one of the bottom bars: it shows its picture on a border that tells whether
 * it is the chosen one, and reports its index when tapped.
 */
abstract class SelectableThumbnail extends ImageView implements View.OnClickListener {
	private static final int SELECTED_COLOR = 0xFFFF8800;
	private static final int UNSELECTED_COLOR = 0xFF555555;

	private int index;

	SelectableThumbnail(Context context) {
		super(context);
		int border = (int) (3 * context.getResources().getDisplayMetrics().density);
		setPadding(border, border, border, border);
		setOnClickListener(this);
	}

	public void setThumbnailResource(int resId) {
		setImageResource(resId);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void markSelected() {
		setSelected(true);
		setBackgroundColor(SELECTED_COLOR);
	}

	public void markUnselected() {
		setSelected(false);
		setBackgroundColor(UNSELECTED_COLOR);
	}
}
