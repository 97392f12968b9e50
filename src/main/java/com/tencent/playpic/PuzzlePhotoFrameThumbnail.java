package com.tencent.playpic;

import android.content.Context;
import android.view.View;

/**
 * A photo frame thumbnail in the frame bar; a tap picks its frame.
 */
public class PuzzlePhotoFrameThumbnail extends SelectableThumbnail {
	public interface PuzzlePhotoFrameInterface {
		void onPhotoFrameSelected(int index);
	}

	private PuzzlePhotoFrameInterface listener;

	public PuzzlePhotoFrameThumbnail(Context context) {
		super(context);
	}

	public void setListener(PuzzlePhotoFrameInterface listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		listener.onPhotoFrameSelected(getIndex());
	}
}
