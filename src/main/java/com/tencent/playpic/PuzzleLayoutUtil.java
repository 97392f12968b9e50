/*
 * init turns the CELLS fraction table into PuzzleFrameLayout objects, indexed by image count minus
 * 2 and then by layout index. Each cell rect gets edge flags from whichever of its sides touch the
 * box border. init must run before getFrameLayout, which reads the layouts it builds.
 * getFrameThumbnails reads THUMBNAILS by the same count index, and getCellRect maps 1-based cell
 * numbers onto the four cell fields.
 */
package com.tencent.playpic;

import com.beauti.unngfse.R;

/**
 * The puzzle layouts for two, three and four photos: each cell as fractions of the square box,
 * and the thumbnail that stands for each layout.
 */
public class PuzzleLayoutUtil {
	/** Edge flags: the sides of a cell that lie on the border of the box. */
	public static final int EDGE_LEFT = 1;
	/**
	 * The flags are separate bits, so they combine with | and are tested with &.
	 */
	public static final int EDGE_TOP = 2;
	public static final int EDGE_RIGHT = 4;
	public static final int EDGE_BOTTOM = 8;

	public static class PuzzleCellRect {
		public float left;
		public float top;
		public float right;
		public float bottom;
		public int edges;

		PuzzleCellRect(float left, float top, float right, float bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			// Border sides are found by exact comparison with 0 and 1, which holds because the
			// table writes those as literals; for example {0.5f, 0, 1, 1} gets TOP|RIGHT|BOTTOM =
			// 14.
			edges = (left == 0 ? EDGE_LEFT : 0) | (top == 0 ? EDGE_TOP : 0)
					| (right == 1 ? EDGE_RIGHT : 0) | (bottom == 1 ? EDGE_BOTTOM : 0);
		}
	}

	/**
	 * Cells beyond the layout's photo count stay null; for example, a two-photo layout has null
	 * cell3 and cell4.
	 */
	public static class PuzzleFrameLayout {
		public PuzzleCellRect cell1;
		public PuzzleCellRect cell2;
		public PuzzleCellRect cell3;
		public PuzzleCellRect cell4;
	}

	/**
	 * Neighbouring cells share these constants, so one cell's right edge equals the next one's
	 * left edge exactly.
	 */
	private static final float THIRD = 1f / 3;
	private static final float TWO_THIRDS = 2f / 3;

	/** Cell fractions {left, top, right, bottom}, per image count (2 to 4) and layout index. */
	private static final float[][][][] CELLS = {
			{ { { 0, 0, 0.5f, 1 }, { 0.5f, 0, 1, 1 } },
					{ { 0, 0, 1, 0.5f }, { 0, 0.5f, 1, 1 } },
					{ { 0, 0, 1, 0.65f }, { 0, 0.65f, 1, 1 } } },
			{ { { 0, 0, 1, 0.5f }, { 0, 0.5f, 0.5f, 1 }, { 0.5f, 0.5f, 1, 1 } },
					{ { 0, 0, 0.5f, 1 }, { 0.5f, 0, 1, 0.5f }, { 0.5f, 0.5f, 1, 1 } },
					{ { 0, 0, THIRD, 1 }, { THIRD, 0, TWO_THIRDS, 1 }, { TWO_THIRDS, 0, 1, 1 } } },
			{ { { 0, 0, 0.5f, 0.5f }, { 0.5f, 0, 1, 0.5f }, { 0, 0.5f, 0.5f, 1 }, { 0.5f, 0.5f, 1, 1 } },
					{ { 0, 0, 1, 0.6f }, { 0, 0.6f, THIRD, 1 }, { THIRD, 0.6f, TWO_THIRDS, 1 },
							{ TWO_THIRDS, 0.6f, 1, 1 } },
					{ { 0, 0, 0.25f, 1 }, { 0.25f, 0, 0.5f, 1 }, { 0.5f, 0, 0.75f, 1 }, { 0.75f, 0, 1, 1 } } } };

	/**
	 * Rows match CELLS's first index (two, three and four photos), and columns match its three
	 * layout indexes.
	 */
	private static final int[][] THUMBNAILS = {
			{ R.drawable.puzzle_layout_2_0, R.drawable.puzzle_layout_2_1, R.drawable.puzzle_layout_2_2 },
			{ R.drawable.puzzle_layout_3_0, R.drawable.puzzle_layout_3_1, R.drawable.puzzle_layout_3_2 },
			{ R.drawable.puzzle_layout_4_0, R.drawable.puzzle_layout_4_1, R.drawable.puzzle_layout_4_2 } };

	private PuzzleFrameLayout[][] layouts;

	public void init() {
		layouts = new PuzzleFrameLayout[CELLS.length][];
		for (int count = 0; count < CELLS.length; count++) {
			layouts[count] = new PuzzleFrameLayout[CELLS[count].length];
			for (int index = 0; index < CELLS[count].length; index++) {
				// The array always has four slots, so layouts with fewer photos leave the trailing
				// entries null.
				PuzzleCellRect[] cells = new PuzzleCellRect[4];
				for (int i = 0; i < CELLS[count][index].length; i++) {
					float[] f = CELLS[count][index][i];
					cells[i] = new PuzzleCellRect(f[0], f[1], f[2], f[3]);
				}
				PuzzleFrameLayout layout = new PuzzleFrameLayout();
				layout.cell1 = cells[0];
				layout.cell2 = cells[1];
				layout.cell3 = cells[2];
				layout.cell4 = cells[3];
				layouts[count][index] = layout;
			}
		}
	}

	/** Returns null when there is no such layout. */
	public PuzzleFrameLayout getFrameLayout(int imageCount, int index) {
		// The count is checked before it is used to pick the row whose length bounds index; for
		// example, (3, 2) gives the three-column layout, while (5, 0) and (2, 3) give null.
		if (imageCount < 2 || imageCount > 4 || index < 0
				|| index >= layouts[imageCount - 2].length) {
			return null;
		}
		return layouts[imageCount - 2][index];
	}

	public int[] getFrameThumbnails(int imageCount) {
		// Returns the table's own row, so writes by a caller change it for every later call.
		return imageCount < 2 || imageCount > 4 ? null : THUMBNAILS[imageCount - 2];
	}

	public PuzzleCellRect getCellRect(PuzzleFrameLayout layout, int cellNo) {
		switch (cellNo) {
		case 1:
			return layout.cell1;
		case 2:
			return layout.cell2;
		case 3:
			return layout.cell3;
		// Any number other than 1 to 3, such as 0 or 5, falls through to cell4, which is null in
		// two- and three-photo layouts.
		default:
			return layout.cell4;
		}
	}
}
