package com.tencent.playpic;

import com.beauti.unngfse.R;

/**
 * The seven photo frames. Index 0 is no frame: its thumbnail says so and it has no frame art.
 */
public class PhotoFrameUtil {
	public static final int[] thumbnailIds = { R.drawable.frame_thumb_0, R.drawable.frame_thumb_1,
			R.drawable.frame_thumb_2, R.drawable.frame_thumb_3, R.drawable.frame_thumb_4,
			R.drawable.frame_thumb_5, R.drawable.frame_thumb_6 };

	/** Frames for the on-screen puzzle box. */
	public static final int[] frameIds = { 0, R.drawable.frame_1, R.drawable.frame_2,
			R.drawable.frame_3, R.drawable.frame_4, R.drawable.frame_5, R.drawable.frame_6 };

	/** Frames around the saved 612 px puzzle, and for the box on xhdpi screens. */
	public static final int[] largeFrameIds = { 0, R.drawable.frame_large_1,
			R.drawable.frame_large_2, R.drawable.frame_large_3, R.drawable.frame_large_4,
			R.drawable.frame_large_5, R.drawable.frame_large_6 };

	/** Frames stretched around the stitched pinjie picture. */
	public static final int[] pinjieFrameIds = { 0, R.drawable.frame_pinjie_1,
			R.drawable.frame_pinjie_2, R.drawable.frame_pinjie_3, R.drawable.frame_pinjie_4,
			R.drawable.frame_pinjie_5, R.drawable.frame_pinjie_6 };
}
