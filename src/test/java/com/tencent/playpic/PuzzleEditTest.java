/*
 * Robolectric tests of PuzzleActivity's editing screen, each started by PuzzleTestSupport.start
 * with solid-colour photos so that results can be checked by pixel colour. They cover which cells
 * are shown for a photo count and where layout 0 puts them, and the layout thumbnail strip with
 * its selection. They also cover tap, tips and back handling of the selected cell and its option
 * panel, rotation of a cell's photo, and the long-press drag that swaps two cells' photos. Cells
 * are numbered from 1, and 0 means no cell is selected.
 */
package com.tencent.playpic;

import static com.tencent.playpic.PuzzleTestSupport.BLUE;
import static com.tencent.playpic.PuzzleTestSupport.GREEN;
import static com.tencent.playpic.PuzzleTestSupport.RED;
import static com.tencent.playpic.PuzzleTestSupport.YELLOW;
import static com.tencent.playpic.PuzzleTestSupport.assertColor;
import static com.tencent.playpic.PuzzleTestSupport.centre;
import static com.tencent.playpic.PuzzleTestSupport.idle;
import static com.tencent.playpic.PuzzleTestSupport.start;
import static com.tencent.playpic.PuzzleTestSupport.tap;
import static com.tencent.playpic.PuzzleTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.beauti.unngfse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PuzzleEditTest {
	@Test
	public void opensWithItsPhotosInTheCellsOfLayoutZeroAndListsThatCountsLayouts() throws Exception {
		// Two photo counts are tried, each on a freshly started activity.
		int[][] photos = { { RED, BLUE }, { RED, BLUE, GREEN, YELLOW } };
		for (int[] colors : photos) {
			PuzzleActivity activity = start(colors);
			PuzzleLayoutUtil util = new PuzzleLayoutUtil();
			// A separate PuzzleLayoutUtil, initialised before any lookup, supplies the expected
			// cell fractions.
			util.init();
			// Cell rects are fractions of the box's width. The int cast truncates, in the same way
			// as the cell edges being checked.
			int box = activity.puzzleBox.getChildAt(0).getWidth();
			for (int i = 1; i <= 4; i++) {
				View cell = activity.findViewById(new int[] { R.id.cell1, R.id.cell2, R.id.cell3, R.id.cell4 }[i - 1]);
				// Cells beyond the photo count must not be visible, and each visible cell shows
				// its photo's colour.
				assertEquals(i <= colors.length, cell.getVisibility() == View.VISIBLE);
				if (i <= colors.length) {
					assertColor(colors[i - 1], centre(PuzzleTestSupport.render(cell)));
					PuzzleLayoutUtil.PuzzleCellRect rect = util.getCellRect(util.getFrameLayout(colors.length, 0), i);
					assertEquals((int) (rect.left * box), cell.getLeft());
					assertEquals((int) (rect.bottom * box), cell.getBottom());
				}
			}
			LinearLayout thumbnails = activity.findViewById(R.id.puzzle_thumbnail_container);
			// There is one thumbnail per layout for this photo count. Only the first, the layout
			// opened with, is selected.
			int[] ids = util.getFrameThumbnails(colors.length);
			assertEquals(ids.length, thumbnails.getChildCount());
			for (int i = 0; i < ids.length; i++) {
				PuzzleFrameThumbnail thumbnail = (PuzzleFrameThumbnail) thumbnails.getChildAt(i);
				assertEquals(ids[i], shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
				assertEquals(i == 0, thumbnail.isSelected());
			}
		}
	}

	@Test
	public void tappingALayoutThumbnailAnimatesTheCellsThereAndKeepsTheSelection() throws Exception {
		PuzzleActivity activity = start(RED, BLUE, GREEN);
		// Tapping cell 2 first gives the screen a selection to clear and restore around the layout
		// change.
		tap(activity, 2);
		// Copied so that before keeps its values whatever getCellRect returns later.
		Rect before = new Rect(activity.getCellRect(2));
		LinearLayout thumbnails = activity.findViewById(R.id.puzzle_thumbnail_container);
		thumbnails.getChildAt(2).performClick();
		// Right after the click the selection is cleared. 150 ms in, the cell is between its old
		// and new rects.
		assertEquals(0, activity.getSelectedCell());
		idle(150);
		Rect halfway = activity.getCellRect(2);
		assertNotEquals(before, halfway);
		idle(300);
		int box = activity.puzzleBox.getChildAt(0).getWidth();
		// layout 2 of three photos: three columns
		assertEquals(new Rect(box / 3, 0, box * 2 / 3, box), activity.getCellRect(2));
		View cell2 = activity.findViewById(R.id.cell2);
		assertEquals(box / 3, cell2.getLeft());
		// The cell that was selected before the change is selected again once the animation ends.
		assertEquals(2, activity.getSelectedCell());
		assertEquals(true, thumbnails.getChildAt(2).isSelected());
	}

	@Test
	public void aTapSelectsACellAndShowsTheOptionsWhichTheTipsOrASecondTapOrBackHide() throws Exception {
		PuzzleActivity activity = start(RED, BLUE);
		View panel = activity.findViewById(R.id.option_panel);
		View tips = activity.findViewById(R.id.tips);
		tap(activity, 1);
		assertEquals(1, activity.getSelectedCell());
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.VISIBLE, tips.getVisibility());
		// Ends the panel's running show animation, so its visibility can be checked straight after
		// the tips click.
		panel.clearAnimation();
		tips.performClick();
		// The tips hide the panel but leave cell 1 selected.
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(1, activity.getSelectedCell());

		tap(activity, 1);
		// A second tap on the selected cell deselects it.
		assertEquals(0, activity.getSelectedCell());

		tap(activity, 2);
		assertEquals(2, activity.getSelectedCell());
		// Back with a cell selected only clears the selection and hides the panel. The activity
		// keeps running.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, activity.getSelectedCell());
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(false, activity.isFinishing());
	}

	@Test
	public void rotatingTurnsTheSelectedCellsPhotoAQuarterTurn() throws Exception {
		PuzzleActivity activity = start(RED, BLUE);
		PuzzleCellView cell = activity.getCellView(1);
		// A 200 x 100 photo in RED and BLUE replaces cell 1's picture so that a turn is visible in
		// the pixels.
		cell.setImageUri(android.net.Uri.fromFile(PuzzleTestSupport.photo(
				activity.getCacheDir(), 200, 100, RED, BLUE)));
		tap(activity, 1);
		activity.findViewById(R.id.rotate_right).performClick();
		Bitmap turned = cell.getBitmap();
		// One right turn makes the photo 100 x 200 with RED at the top and BLUE at the bottom.
		assertEquals(100, turned.getWidth());
		assertColor(RED, turned.getPixel(50, 10));
		assertColor(BLUE, turned.getPixel(50, 190));
		// The cell layout drawn at 100 x 200 shows the turned photo, with RED near its top.
		Bitmap rendered = activity.getCellLayout(1).renderBitmap(100, 200);
		assertColor(RED, rendered.getPixel(50, 30));
		activity.findViewById(R.id.rotate_left).performClick();
		activity.findViewById(R.id.rotate_left).performClick();
		// Two left turns after one right turn leave a net quarter turn left, so BLUE is now on top
		// in both the bitmap and the drawn cell.
		assertColor(BLUE, cell.getBitmap().getPixel(50, 10));
		assertColor(BLUE, PuzzleTestSupport.render(cell).getPixel(cell.getWidth() / 2, 2));
	}

	@Test
	public void aLongPressAndDragSwapsTwoCellsPhotosOnlyWhenDroppedOnAnother() throws Exception {
		PuzzleActivity activity = start(RED, BLUE, GREEN);
		// Dropping cell 1 on cell 3 swaps their photos: GREEN moves to 1 and RED to 3.
		drag(activity, 1, activity.getCellRect(3));
		assertColor(GREEN, centre(activity.getCellView(1).getBitmap()));
		assertColor(RED, centre(activity.getCellView(3).getBitmap()));
		// Dropping cell 2 on its own rect changes nothing. Cell 1 keeps the GREEN it got from the
		// first swap.
		drag(activity, 2, new Rect(activity.getCellRect(2)));
		assertColor(BLUE, centre(activity.getCellView(2).getBitmap()));
		assertColor(GREEN, centre(activity.getCellView(1).getBitmap()));
	}

	/** Long-presses cell cellNo, drags it to the middle of target (box coordinates) and lets go. */
	private static void drag(PuzzleActivity activity, int cellNo, Rect target) {
		PuzzleCellView cell = activity.getCellView(cellNo);
		View layout = activity.getCellLayout(cellNo);
		touch(cell, MotionEvent.ACTION_DOWN, 10, 10);
		// Holding the press for 600 ms counts as a long press, which selects the cell.
		idle(600);
		assertEquals(cellNo, activity.getSelectedCell());
		// Touch coordinates are relative to the cell, so the target's centre in box coordinates is
		// shifted by the layout's offset and the cell's offset.
		float x = target.centerX() - layout.getLeft() - cell.getLeft();
		float y = target.centerY() - layout.getTop() - cell.getTop();
		touch(cell, MotionEvent.ACTION_MOVE, x, y);
		idle(10);
		touch(cell, MotionEvent.ACTION_UP, x, y);
		// The 300 ms idle lets the drop, and any swap, finish before the caller checks the
		// bitmaps.
		idle(300);
	}
}
