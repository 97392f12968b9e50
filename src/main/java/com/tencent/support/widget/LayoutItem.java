package com.tencent.support.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * An action bar item inflated from a layout; the text view it names labels the item.
 */
public class LayoutItem extends Item {
	private final int layoutRes;
	private final int textViewId;

	public LayoutItem(int layoutRes, int id, int textViewId) {
		super(null, id);
		this.layoutRes = layoutRes;
		this.textViewId = textViewId;
	}

	@Override
	View createView(Context context) {
		View view = View.inflate(context, layoutRes, null);
		view.setContentDescription(((TextView) view.findViewById(textViewId)).getText());
		return view;
	}
}
