/*
 * Robolectric tests of PuzzleActivity's two display modes and its frames. Switching to pinjie mode
 * hides the puzzle box and stacks the photos in cell order, and switching back brings the puzzle
 * box back. A rotation made in puzzle mode changes the stack the next time pinjie mode is shown. A
 * frame chosen from the frame bar is drawn around the puzzle box and around the pinjie view, and
 * stays after the bar is cancelled.
 */
package com.tencent.playpic;

import static com.tencent.playpic.PuzzleTestSupport.BLUE;
import static com.tencent.playpic.PuzzleTestSupport.GREEN;
import static com.tencent.playpic.PuzzleTestSupport.RED;
import static com.tencent.playpic.PuzzleTestSupport.assertColor;
import static com.tencent.playpic.PuzzleTestSupport.idle;
import static com.tencent.playpic.PuzzleTestSupport.render;
import static com.tencent.playpic.PuzzleTestSupport.start;
import static com.tencent.playpic.PuzzleTestSupport.tap;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;

import com.beauti.unngfse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PuzzleModesTest {
	/**
	 * The colour this test expects frame thumbnail 3 to draw at its edge.
	 */
	private static final int FRAME_3 = 0xFF1E88E5;

	@Test
	public void pinjieStacksThePhotosInCellOrderAndPuzzleComesBack() throws Exception {
		PuzzleActivity activity = start(RED, BLUE, GREEN);
		activity.findViewById(R.id.select_pinjie).performClick();
		// The short idle lets the pinjie view lay out before its size is read.
		idle(10);
		PhotoPinjieLayout pinjie = activity.findViewById(R.id.pinjie);
		assertEquals(View.GONE, activity.puzzleBox.getVisibility());
		assertEquals(View.VISIBLE, pinjie.getVisibility());
		int width = pinjie.getWidth();
		assertEquals(activity.puzzleBox.getChildAt(0).getWidth(), width);
		int photo = width - 2 * pinjie.padding;
		// Each photo is a square as wide as the view less its padding. Three photos with two gaps
		// between them give 2 * padding + 2 * gap + 3 * photo.
		assertEquals(pinjie.padding * 2 + pinjie.gap * 2 + photo * 3, pinjie.getHeight());
		Bitmap shown = render(pinjie);
		int[] colors = { RED, BLUE, GREEN };
		for (int i = 0; i < 3; i++) {
			// Samples the middle of each photo's band, at padding + i * (photo + gap) + photo / 2.
			assertColor(colors[i], shown.getPixel(width / 2, pinjie.padding + i * (photo + pinjie.gap) + photo / 2));
		}

		// a rotated photo is stacked again when pinjie mode comes back
		activity.findViewById(R.id.select_puzzle).performClick();
		assertEquals(View.VISIBLE, activity.puzzleBox.getVisibility());
		assertEquals(View.GONE, pinjie.getVisibility());
		PuzzleCellView cell = activity.getCellView(1);
		// A 200 x 100 photo replaces cell 1's picture before being rotated.
		cell.setImageUri(android.net.Uri.fromFile(PuzzleTestSupport.photo(activity.getCacheDir(), 200, 100, BLUE)));
		tap(activity, 1);
		activity.findViewById(R.id.rotate_left).performClick();
		activity.findViewById(R.id.select_pinjie).performClick();
		idle(10);
		// Turned a quarter, the 200 x 100 photo stands twice as tall as it is wide. It therefore
		// takes 2 photo heights, and with the other two photos the stack holds 4.
		assertEquals(pinjie.padding * 2 + pinjie.gap * 2 + photo * 4, pinjie.getHeight());
	}

	@Test
	public void aChosenFrameShowsOverThePuzzleBoxAndThePinjieView() throws Exception {
		PuzzleActivity activity = start(RED, BLUE, GREEN);
		activity.findViewById(R.id.select_frame).performClick();
		View bar = activity.findViewById(R.id.bottom_frame_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		LinearLayout thumbnails = activity.findViewById(R.id.frame_thumbnail_container);
		// The frame bar offers 7 frame thumbnails.
		assertEquals(7, thumbnails.getChildCount());
		thumbnails.getChildAt(3).performClick();
		idle(10);
		assertEquals(true, thumbnails.getChildAt(3).isSelected());
		assertEquals(false, thumbnails.getChildAt(0).isSelected());
		PhotoFrameLayout frame = activity.findViewById(R.id.photo_frame);
		Bitmap ring = render(frame);
		assertColor(FRAME_3, ring.getPixel(1, ring.getHeight() / 2));
		// The frame draws its colour at the edge and leaves the centre transparent (0) so that the
		// puzzle shows through.
		assertEquals(0, ring.getPixel(ring.getWidth() / 2, ring.getHeight() / 2));
		int[] box = new int[2];
		int[] framed = new int[2];
		activity.puzzleBox.getChildAt(0).getLocationInWindow(box);
		frame.getLocationInWindow(framed);
		// The frame is centred horizontally on the puzzle box, within 1 px.
		assertEquals(box[0] + activity.puzzleBox.getChildAt(0).getWidth() / 2, framed[0] + frame.getWidth() / 2, 1);

		activity.findViewById(R.id.cancel_frame).performClick();
		// Cancel only hides the bar with INVISIBLE. The chosen frame stays and is drawn on the
		// pinjie view next.
		assertEquals(View.INVISIBLE, bar.getVisibility());
		activity.findViewById(R.id.select_pinjie).performClick();
		idle(10);
		Bitmap pinjie = render(activity.findViewById(R.id.pinjie));
		assertColor(FRAME_3, pinjie.getPixel(1, pinjie.getHeight() / 2));
		// At one sixth of the height the sample lands inside the first of the three stacked
		// photos.
		assertColor(RED, pinjie.getPixel(pinjie.getWidth() / 2, pinjie.getHeight() / 6));
		// the frame borders the stack at a fixed width: the last photo shows up to its corner
		assertColor(FRAME_3, pinjie.getPixel(pinjie.getWidth() / 2, pinjie.getHeight() - 1));
		int padding = activity.pinjieLayout.padding;
		// One pixel inside the padding at the bottom-left corner is still the last photo's GREEN.
		assertColor(GREEN, pinjie.getPixel(padding + 1, pinjie.getHeight() - padding - 2));

		activity.findViewById(R.id.select_frame).performClick();
		thumbnails.getChildAt(0).performClick();
		idle(10);
		// Picking thumbnail 0 replaces frame 3 on the pinjie view's edge.
		assertColor(0xFFF5F0E6, render(activity.findViewById(R.id.pinjie)).getPixel(1, pinjie.getHeight() / 2));
	}
}
