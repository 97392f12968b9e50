package com.tencent.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The title bar: its items side by side, each as wide as its weight, each with an id that a tap
 * reports to the listener (0 for plain text).
 */
public class TencentActionBar extends LinearLayout {
	public interface OnItemClickListener {
		void onItemClick(Item item);
	}

	private OnItemClickListener listener;

	public TencentActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void addItem(final Item item) {
		View view = item.createView(getContext());
		if (item.getId() != 0) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(item);
				}
			});
		}
		addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, item.getWeight()));
	}
}
