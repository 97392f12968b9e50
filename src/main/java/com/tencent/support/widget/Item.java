package com.tencent.support.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * An item of TencentActionBar: plain text taking its weight of the bar's width.
 */
public class Item {
	private final String text;
	private final int id;
	private int weight;

	public Item(String text) {
		this(text, 0);
	}

	Item(String text, int id) {
		this.text = text;
		this.id = id;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	int getWeight() {
		return weight;
	}

	public int getId() {
		return id;
	}

	View createView(Context context) {
		TextView view = new TextView(context);
		view.setText(text);
		return view;
	}
}
