package com.tencent.playpic;

import android.content.Context;
import android.view.View;

/**
 * A layout thumbnail in the bottom bar; a tap picks its layout.
 */
public class PuzzleFrameThumbnail extends SelectableThumbnail {
	public interface PuzzleFrameThumbnailInterface {
		void selectFrame(int index);
	}

	private PuzzleFrameThumbnailInterface listener;

	public PuzzleFrameThumbnail(Context context) {
		super(context);
	}

	public void setListener(PuzzleFrameThumbnailInterface listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		listener.selectFrame(getIndex());
	}
}
