/*
 * A clickable action bar item that builds a Button labelled from its string resource.
 */
package com.tencent.support.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * An action bar button showing a string resource.
 */
public class ButtonItem extends Item {
	private final int textRes;

	public ButtonItem(int textRes, int id) {
		// No text is passed, because createView here reads textRes instead.
		super(null, id);
		this.textRes = textRes;
	}

	@Override
	View createView(Context context) {
		Button button = new Button(context);
		button.setText(textRes);
		return button;
	}
}
