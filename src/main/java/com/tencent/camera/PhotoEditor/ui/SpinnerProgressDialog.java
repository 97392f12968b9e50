package com.tencent.camera.PhotoEditor.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner shown while a long job runs; the user cannot cancel it.
 */
public class SpinnerProgressDialog extends Dialog {
	private SpinnerProgressDialog(Context context) {
		super(context);
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}

	public static SpinnerProgressDialog show(Context context) {
		SpinnerProgressDialog dialog = new SpinnerProgressDialog(context);
		dialog.show();
		return dialog;
	}
}
