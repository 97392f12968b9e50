/*
 * Combines up to four images, passed as intent extras, into one saved picture in one of two modes:
 * a grid ("puzzle") where each image fills a cell of a square box, with an optional decorative
 * photo frame on top, or a vertical stack ("pinjie"). Grid cell positions come from
 * PuzzleLayoutUtil as fractions of the box and are turned into pixel rectangles here, both for the
 * on-screen layout and for a fixed 612-pixel output. Cell views and this activity talk through one
 * shared Handler, using message codes 1 to 9 for frame transitions, taps, long presses, touches
 * and save results. The shared state includes the static selectedCell, hasChanges and the per-cell
 * rectangles. A layout switch starts FrameAnimation, whose progress callbacks post message 1 so
 * cells are moved step by step. Saving renders on a worker thread, writes the file through
 * ImageFileUtil, and reports back with messages 7, 8 or 9.
 */
package com.tencent.playpic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beauti.unngfse.R;
import com.tencent.camera.DeviceSettings;
import com.tencent.camera.ImageManager;
import com.tencent.camera.PhotoEditor.ui.SpinnerProgressDialog;
import com.tencent.camera.gallery3d.app.Gallery;
import com.tencent.playpic.FrameAnimation.FrameAnimationInterface;
import com.tencent.playpic.PuzzleFrameThumbnail.PuzzleFrameThumbnailInterface;
import com.tencent.playpic.PuzzleLayoutUtil.PuzzleCellRect;
import com.tencent.playpic.PuzzleLayoutUtil.PuzzleFrameLayout;
import com.tencent.playpic.PuzzlePhotoFrameThumbnail.PuzzlePhotoFrameInterface;
import com.tencent.playpic.PuzzleTopView.PuzzleTopViewInterface;
import com.tencent.report.ReportManager;
import com.tencent.support.widget.ButtonItem;
import com.tencent.support.widget.Item;
import com.tencent.support.widget.LayoutItem;
import com.tencent.support.widget.TencentActionBar;
import com.tencent.util.ImageFileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Implements four listener interfaces so that frame thumbnails, photo-frame thumbnails, the frame
 * animation and the top highlight view can all call back into this activity. Selection is kept in
 * the static selectedCell: 0 means no cell is selected, and 1 to 4 is the number of the selected
 * cell.
 */
public class PuzzleActivity extends Activity implements
		FrameAnimationInterface, PuzzleFrameThumbnailInterface,
		PuzzleTopViewInterface, PuzzlePhotoFrameInterface {
	private static final Uri EMPTY_URIS[] = { null, null, null, null };

	/** The currently selected cell. */
	public static int selectedCell;

	/**
	 * Pixel rectangle of cell 1 inside the box. applyFrameLayout and applyTransition set it, and
	 * getCellRect returns it for highlighting. It stays null until a layout is applied to cell 1.
	 */
	private Rect cellRect1;
	private Rect cellRect2;
	private Rect cellRect3;
	private Rect cellRect4;

	private boolean puzzleMode; // true when puzzle mode is chosen; otherwise
								// pinjie mode
	private boolean pinjieMode;
	/**
	 * Found only on the first switch to pinjie mode, so it stays null until then; every use
	 * outside that path checks for null first.
	 */
	PhotoPinjieLayout pinjieLayout;
	/**
	 * Set by rotations, image changes, touch releases and frame switches. It is cleared only when
	 * the pinjie view is rebuilt on switching to that mode.
	 */
	boolean hasChanges; // in pinjie mode, if the content has changed; we have
						// to re-compute the whole frame;otherwise, just show
						// the old frame
	int imageCount;

	/**
	 * Slots 0 to 3 hold the extras bundle_key_image1_uri to bundle_key_image4_uri in order.
	 * imageCount counts which keys are present, not their positions.
	 */
	private Uri[] imageUris = { null, null, null, null };

	/**
	 * Side of the square box in pixels, read from the dimension chosen by screen density.
	 * boxHeight always gets the same value.
	 */
	private float boxWidth;

	private float boxHeight;

	private PuzzleCellLayout cell1Layout;
	private PuzzleCellLayout cell2Layout;
	private PuzzleCellLayout cell3Layout;
	private PuzzleCellLayout cell4Layout;

	/**
	 * Index of the chosen grid layout among the layouts that exist for imageCount. previousFrame
	 * keeps the old index so applyTransition knows where to animate from.
	 */
	int puzzleFrameIndex;
	/**
	 * Index 0 to 6 into the PhotoFrameUtil arrays. Index 0 means plain paper with no frame bitmap
	 * when saving.
	 */
	int photoFrameIndex;
	private int previousFrame;
	/**
	 * Scale handed to photoFrameLayout.setFrame. It is 1 at density 1.5 or 2.0 and in small-screen
	 * mode, and a computed fraction otherwise.
	 */
	private float frameScale;
	/**
	 * Snapped to exactly 1, 1.5 or 2.0 in onCreate, so the equality tests elsewhere can compare
	 * against those literals.
	 */
	private float screenDensity;
	PuzzleTopView topView;
	RelativeLayout puzzleBox;
	RelativeLayout bottomToolBar;
	RelativeLayout bottomFrameBar;
	HorizontalScrollView puzzleSelectScroll;
	private HorizontalScrollView frameSelectScroll;
	private TencentActionBar actionBar;
	private ImageView cancelFrameButton;
	TextView titleView;
	Button selectFrameButton;
	PhotoFrameLayout photoFrameLayout;
	private LinearLayout frameThumbnailContainer;
	private LinearLayout puzzleThumbnailContainer;
	private ArrayList<PuzzleFrameThumbnail> puzzleThumbnails;
	private ArrayList<PuzzlePhotoFrameThumbnail> photoFrameThumbnails;
	private LinearLayout optionPanel;
	private View frameView;
	private Button changePhotoButton;
	private Button rotateLeftButton;
	private Button rotateRightButton;
	private TextView tipsView;
	Vibrator vibrator;
	Animation slideOutAnimation;
	Uri savedUri;
	private SpinnerProgressDialog progressDialog;

	private FrameAnimation frameAnimation;
	/**
	 * True from animateFrameChange until the reported progress reaches 1. While it is true,
	 * saveComposedImage does nothing.
	 */
	private boolean frameAnimating;
	/**
	 * Fraction from 0 to 1 of the running frame transition, as last reported by FrameAnimation.
	 */
	private float transitionProgress;
	private RelativeLayout selectModeLayout;
	RelativeLayout selectPuzzleLayout;
	RelativeLayout selectPinjieLayout;
	AlertDialog.Builder giveUpDialogBuilder;
	AlertDialog noStorageDialog;
	PuzzleLayoutUtil layoutUtil;
	/**
	 * First touch point of the current drag on the selected cell. Message 4 sets it back to null.
	 */
	Point lastTouchPoint;
	/**
	 * Armed when the already selected cell is tapped again. Message 2 (long press) and message 6
	 * disarm it; if it is still armed 200 ms after the tap, the selection is cleared.
	 */
	boolean longPressActive;
	/**
	 * Stops a second save from starting. It is set on the UI thread and cleared at the end of the
	 * worker thread.
	 */
	boolean saving;

	/**
	 * Releases every cell, frame and pinjie view that exists. The null checks let it run even when
	 * onCreate stopped at the no-storage dialog before any views were found.
	 */
	final void recycleCells() {
		if (photoFrameLayout != null) {
			photoFrameLayout.release();
		}
		if (cell1Layout != null) {
			cell1Layout.release();
		}
		if (cell2Layout != null) {
			cell2Layout.release();
		}
		if (cell3Layout != null) {
			cell3Layout.release();
		}
		if (cell4Layout != null) {
			cell4Layout.release();
		}
		if (pinjieLayout != null) {
			pinjieLayout.release();
		}
	}

	/**
	 * Clears the selection and the highlight. When the option panel is showing, it is hidden with
	 * its slide-out animation (the arguments are enableAnimation=true, visibility=false).
	 */
	final void resetSelection() {
		selectedCell = 0;
		if (optionPanel.getVisibility() == View.VISIBLE) {
			this.setOptionPanelVisible(true, false);
		}
		topView.setHighlightRect(null, false);

	}

	/**
	 * Sizes the pinjie view to the box width, then fills it with the current images and frame.
	 */
	final void initPinjieLayout() {
		pinjieLayout = (PhotoPinjieLayout) this
				.findViewById(R.id.pinjie);
		// resize
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pinjieLayout
				.getLayoutParams();
		params.width = (int) boxWidth;
		this.pinjieLayout.setLayoutParams(params);
		pinjieLayout.setBoxWidth(boxWidth);
		updatePinjieLayout();
	}

	/**
	 * Copies non-null cell bitmaps into consecutive pinjie slots. For example, if cells 1 and 3
	 * have bitmaps and cell 2 has none, they go into slots 0 and 1. After that, the frame for
	 * photoFrameIndex is applied.
	 */
	final void updatePinjieLayout() {
		int validImageCount = 0;
		for (int i = 0; i < imageCount; i++) {
			PuzzleCellView cellView = getCellView(i + 1);
			Bitmap bitmap = cellView.getBitmap();
			if (bitmap != null) {
				// add the cell's bitmap to the pinjie view
				pinjieLayout.setImage(validImageCount, cellView.getBitmap());
				validImageCount++;
			}
		}
		// add a frame
		pinjieLayout.setFrame(PhotoFrameUtil.pinjieFrameIds[this.photoFrameIndex],
				true);
	}

	final void showToast(int id) {
		Toast.makeText(this, getText(id), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Rebuilds the grid: it clears puzzleBox, inflates the frame layout, centres it at boxWidth x
	 * boxHeight, and wires the top view. Cells are wired only as far as imageCount reaches (cells
	 * 1 and 2 need at least 2 images, cell 3 needs 3, cell 4 needs 4). Each wired cell gets its
	 * number, the shared handler and its URI. With a single image no cell layout is assigned at
	 * all.
	 */
	private void initCellViews() {
		// init the frame views
		this.puzzleBox.removeAllViews();
		frameView = View.inflate(this, R.layout.puzzleframelayout,
				null);
		this.frameView.setDrawingCacheEnabled(true);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		params.width = (int) boxWidth;
		params.height = (int) boxHeight;
		this.puzzleBox.addView(this.frameView, params);
		topView = (PuzzleTopView) this.frameView
				.findViewById(R.id.puzzletopview);
		topView.setListener(this);

		// Cell numbers 1 to 4 set here are what getCellLayout later matches on, so they must stay
		// unique.
		if (imageCount >= 2) {
			cell1Layout = (PuzzleCellLayout) this.frameView
					.findViewById(R.id.cell1);
			cell2Layout = (PuzzleCellLayout) this.frameView
					.findViewById(R.id.cell2);
			cell1Layout.getCellView().setCellNo(1);
			cell2Layout.getCellView().setCellNo(2);
			cell1Layout.getCellView().setHandler(this.handler);
			cell2Layout.getCellView().setHandler(this.handler);
			cell1Layout.getCellView().setImageUri(imageUris[0]);
			cell2Layout.getCellView().setImageUri(imageUris[1]);
			cell1Layout.setVisibility(View.VISIBLE);
			cell2Layout.setVisibility(View.VISIBLE);
		}

		if (imageCount >= 3) {
			cell3Layout = (PuzzleCellLayout) this.frameView
					.findViewById(R.id.cell3);

			cell3Layout.getCellView().setCellNo(3);
			cell3Layout.getCellView().setHandler(this.handler);
			cell3Layout.getCellView().setImageUri(imageUris[2]);
			cell3Layout.setVisibility(View.VISIBLE);
		}

		if (imageCount >= 4) {
			cell4Layout = (PuzzleCellLayout) this.frameView
					.findViewById(R.id.cell4);
			cell4Layout.getCellView().setCellNo(4);
			cell4Layout.getCellView().setHandler(this.handler);
			cell4Layout.getCellView().setImageUri(imageUris[3]);
			cell4Layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Turns the layout's fractional cell edges into pixels by multiplying by the box size. For
	 * example, with a 600-pixel box and a cell spanning 0.5 to 1.0 horizontally, l=300, r=600 and
	 * the width is 300. Each cell's absolute position, edge style and highlight rectangle are
	 * updated. A null layout leaves everything unchanged.
	 */
	private void applyFrameLayout(int index) {
		PuzzleFrameLayout frameLayout = layoutUtil.getFrameLayout(imageCount, index);
		if (frameLayout != null) {
			if (cell1Layout != null) {

				int l1 = (int) (frameLayout.cell1.left * boxWidth);
				int t1 = (int) (frameLayout.cell1.top * boxHeight);
				int r1 = (int) (frameLayout.cell1.right * boxWidth);
				int b1 = (int) (frameLayout.cell1.bottom * boxHeight);

				AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(
						r1 - l1, b1 - t1, l1, t1);
				cell1Layout.setLayoutParams(params1);
				cell1Layout.setEdges(frameLayout.cell1.edges);
				cellRect1 = new Rect(l1, t1, r1, b1);
			}

			if (cell2Layout != null) {
				int l2 = (int) (frameLayout.cell2.left * boxWidth);
				int t2 = (int) (frameLayout.cell2.top * boxHeight);
				int r2 = (int) (frameLayout.cell2.right * boxWidth);
				int b2 = (int) (frameLayout.cell2.bottom * boxHeight);

				AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(
						r2 - l2, b2 - t2, l2, t2);
				cell2Layout.setLayoutParams(params2);
				cell2Layout.setEdges(frameLayout.cell2.edges);
				cellRect2 = new Rect(l2, t2, r2, b2);
			}

			if (cell3Layout != null) {
				int l3 = (int) (frameLayout.cell3.left * boxWidth);
				int t3 = (int) (frameLayout.cell3.top * boxHeight);
				int r3 = (int) (frameLayout.cell3.right * boxWidth);
				int b3 = (int) (frameLayout.cell3.bottom * boxHeight);

				AbsoluteLayout.LayoutParams params3 = new AbsoluteLayout.LayoutParams(
						r3 - l3, b3 - t3, l3, t3);
				cell3Layout.setLayoutParams(params3);
				cell3Layout.setEdges(frameLayout.cell3.edges);
				cellRect3 = new Rect(l3, t3, r3, b3);
			}

			if (cell4Layout != null) {
				int l4 = (int) (frameLayout.cell4.left * boxWidth);
				int t4 = (int) (frameLayout.cell4.top * boxHeight);
				int r4 = (int) (frameLayout.cell4.right * boxWidth);
				int b4 = (int) (frameLayout.cell4.bottom * boxHeight);
				AbsoluteLayout.LayoutParams params4 = new AbsoluteLayout.LayoutParams(
						r4 - l4, b4 - t4, l4, t4);
				cell4Layout.setLayoutParams(params4);
				cell4Layout.setEdges(frameLayout.cell4.edges);
				cellRect4 = new Rect(l4, t4, r4, b4);
			}
		}
	}

	/**
	 * Runs only when the layout really changed. The animation starts from 0, and the highlight is
	 * cleared because the cell rectangles are about to move.
	 */
	private void animateFrameChange() {
		if (previousFrame != puzzleFrameIndex) {
			this.frameAnimation.start(0);
			this.topView.setHighlightRect(null, false);
			this.frameAnimating = true;
		}
	}

	/**
	 * Rebuilds one thumbnail per layout available for imageCount, marking index 0 as selected.
	 * selectFrame does nothing when its index equals puzzleFrameIndex, so in that case the index-0
	 * marking is the one that stays.
	 */
	private void refreshPuzzleThumbnails() {
		// show thumbnails
		this.puzzleThumbnailContainer.removeAllViews();
		this.puzzleThumbnails = new ArrayList<>();
		int[] frameList = this.layoutUtil.getFrameThumbnails(imageCount);
		if (frameList != null) {
			for (int i = 0; i < frameList.length; i++) {
				PuzzleFrameThumbnail frameThumbnail = new PuzzleFrameThumbnail(
						this);
				frameThumbnail.setListener(this);
				frameThumbnail.setThumbnailResource(frameList[i]);
				frameThumbnail.setIndex(i);
				if (i == 0) {
					frameThumbnail.markSelected();
				} else {
					frameThumbnail.markUnselected();
				}
				this.puzzleThumbnails.add(frameThumbnail);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params2.setMargins(4, 0, 0, 0);
				this.puzzleThumbnailContainer.addView(frameThumbnail, params2);
			}
		}
		this.selectFrame(puzzleFrameIndex);
	}

	/**
	 * Lets the photo-frame thumbnails be built only once, on the first opening of the frame bar.
	 */
	private boolean photoFramesLoaded = false;

	/**
	 * The filter registers six media actions, but only ACTION_MEDIA_UNMOUNTED leads to the
	 * no-storage dialog; the others are ignored here.
	 */
	private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				// sdcard taken away
				showNoStorageDialog();
			}
		}
	};

	/**
	 * Builds seven thumbnails from PhotoFrameUtil.thumbnailIds on the first call only, with
	 * thumbnail 0 marked as selected. onPhotoFrameSelected then changes the marks only if
	 * photoFrameIndex differs from the index passed in.
	 */
	final void refreshPhotoFrameThumbnails() {
		if (!photoFramesLoaded) {
			photoFramesLoaded = true;
			frameThumbnailContainer.removeAllViews();
			photoFrameThumbnails = new ArrayList<>();
			if (this.puzzleBox.getVisibility() == View.VISIBLE) {

				for (int i = 0; i < 7; i++) {
					PuzzlePhotoFrameThumbnail frameThumbnail = new PuzzlePhotoFrameThumbnail(
							this);
					frameThumbnail.setListener(this);
					frameThumbnail.setThumbnailResource(PhotoFrameUtil.thumbnailIds[i]);
					frameThumbnail.setIndex(i);
					if (i == 0) {
						frameThumbnail.markSelected();
					} else {
						frameThumbnail.markUnselected();
					}
					photoFrameThumbnails.add(frameThumbnail);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params2.setMargins(4, 0, 0, 0);
					frameThumbnailContainer.addView(frameThumbnail, params2);
				}
				this.onPhotoFrameSelected(photoFrameIndex);
			} else {
				for (int i = 0; i < 7; i++) {
					PuzzlePhotoFrameThumbnail frameThumbnail = new PuzzlePhotoFrameThumbnail(
							this);
					frameThumbnail.setListener(this);
					frameThumbnail.setThumbnailResource(PhotoFrameUtil.thumbnailIds[i]);
					frameThumbnail.setIndex(i);
					if (i == 0) {
						frameThumbnail.markSelected();
					} else {
						frameThumbnail.markUnselected();
					}
					photoFrameThumbnails.add(frameThumbnail);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params2.setMargins(4, 0, 0, 0);
					frameThumbnailContainer.addView(frameThumbnail, params2);
				}
				this.onPhotoFrameSelected(photoFrameIndex);
			}
		}
	}

	/**
	 * Dismisses any dialog already showing first, so at most one progress dialog is referenced at
	 * a time.
	 */
	private SpinnerProgressDialog showProgressDialog() {
		dismissProgressDialog();
		progressDialog = SpinnerProgressDialog.show(this);
		return progressDialog;
	}

	final void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Renders the composition off the UI thread and saves it. It returns at once during a frame
	 * animation or while a save is running. The UI thread finds out the outcome only through
	 * handler messages 7, 8 and 9.
	 */
	final void saveComposedImage() {
		if (frameAnimating || saving) {
			return;
		}
		topView.setHighlightRect(null, false);
		saving = true;
		showProgressDialog();
		new Thread() {
			@Override
			public void run() {

				ImageFileUtil.initStorage();
				// Output side in pixels. It does not depend on the on-screen box, so the cell
				// fractions are scaled by this value and not by boxWidth.
				final int size = 612;
				int marginLeft = 0;
				int marginTop = 0;
				Bitmap srcBitmap = null;
				Bitmap destBitmap = null;
				Canvas canvas = null;
				Drawable paper = getResources().getDrawable(
						R.drawable.puzzle_paper);
				// A visible puzzleBox means grid mode; otherwise the pinjie stack is rendered.
				if (puzzleBox.getVisibility() == View.VISIBLE) {
					if (photoFrameIndex == 0) {
						destBitmap = Bitmap.createBitmap(size, size,
								Bitmap.Config.ARGB_8888);
						canvas = new Canvas(destBitmap);
						paper.setBounds(0, 0, size, size);
						paper.draw(canvas);
					} else {
						// With a frame, the canvas takes the frame bitmap's size and the 612-pixel
						// paper is centred in it. For example, a 700x800 frame gives marginLeft 44
						// and marginTop 94.
						InputStream is = getResources().openRawResource(
								PhotoFrameUtil.largeFrameIds[photoFrameIndex]);
						srcBitmap = BitmapFactory
								.decodeStream(is);
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						destBitmap = Bitmap.createBitmap(srcBitmap.getWidth(),
								srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
						canvas = new Canvas(destBitmap);

						if (srcBitmap != null) {
							marginLeft = (srcBitmap.getWidth() - size) / 2;
							marginTop = (srcBitmap.getHeight() - size) / 2;
						}
					}
					paper.setBounds(marginLeft, marginTop, marginLeft + size, marginTop
							+ size);
					paper.draw(canvas);
					// Each of cells 1 to imageCount renders itself at its fractional size of the
					// output. For example, a cell spanning 0.5 to 1.0 gives x=306 plus marginLeft
					// and a width of 306.
					PuzzleFrameLayout frameLayout = layoutUtil.getFrameLayout(
							imageCount, puzzleFrameIndex);
					for (int i = 1; i <= 4; i++) {
						if (i <= imageCount) {
							PuzzleCellRect cell = layoutUtil.getCellRect(
									frameLayout, i);
							int x = (int) (size * cell.left);
							int y = (int) (size * cell.top);
							x += marginLeft;
							y += marginTop;
							int width = (int) (size * (cell.right - cell.left));
							int height = (int) (size * (cell.bottom - cell.top));
							Bitmap cellBitmap = getCellLayout(i).renderBitmap(
									width, height);
							if (cellBitmap != null) {
								canvas.drawBitmap(cellBitmap, x, y, null);
								// Each cell bitmap is recycled right after it is drawn, so only
								// one is held in memory at a time.
								cellBitmap.recycle();
								cellBitmap = null;
							}
						}
					}

					// The frame is drawn last so that it lies over the photos and paper.
					if (srcBitmap != null && !srcBitmap.isRecycled()) {
						Paint paint = new Paint();
						canvas.drawBitmap(srcBitmap, 0, 0, paint);
					}
				} else { // pinjie
					// Pinjie output uses two passes. The first only adds up the height; the second
					// draws. Each bitmap is scaled to the width 612 - 2*padding. For example, with
					// padding 10 and gap 5, two 400x300 and 400x600 images scale by 1.48 to 444
					// and 888, which gives a height of 10+444+5+888+10=1357.
					int paddingTop = pinjieLayout.padding;
					int gap = pinjieLayout.gap;
					int y;
					y = paddingTop;
					for (int i = 0; i < imageCount; i++) {
						Bitmap cellBitmap = getCellView(i + 1).getBitmap();
						if (cellBitmap != null) {
							int cellWidth = size - 2
									* pinjieLayout.padding;
							float scale = cellWidth
									/ (float) cellBitmap.getWidth();
							Matrix matrix = new Matrix();
							matrix.postScale(scale, scale, 0, 0);
							matrix.postTranslate(
									pinjieLayout.padding, y);
							int cellHeight = (int) (cellBitmap
									.getHeight() * scale);
							y += cellHeight;
							if (i < imageCount - 1) {
								y += gap;
							} else {
								y += pinjieLayout.padding;
							}
						}
					}

					// The bitmap is created only after measuring, because its height depends on
					// every image.
					int height = y;
					destBitmap = Bitmap
							.createBitmap(size, height, Bitmap.Config.ARGB_8888);
					canvas = new Canvas(destBitmap);
					Drawable pinjiePaper = getResources().getDrawable(
							R.drawable.pinjie_paper);
					pinjiePaper.setBounds(0, 0, size, height);
					pinjiePaper.draw(canvas);

					// The second pass restarts at the top padding and repeats the same arithmetic,
					// so the drawing positions match the measured height.
					y = pinjieLayout.padding;
					for (int i = 0; i < imageCount; i++) {
						Bitmap cellBitmap = getCellView(i + 1).getBitmap();
						if (cellBitmap != null) {
							int cellWidth = size - 2
									* pinjieLayout.padding;
							float scale = cellWidth
									/ (float) cellBitmap.getWidth();
							Matrix matrix = new Matrix();
							matrix.postScale(scale, scale, 0, 0);
							matrix.postTranslate(
									pinjieLayout.padding, y);
							canvas.drawBitmap(cellBitmap, matrix, null);
							int cellHeight = (int) (cellBitmap
									.getHeight() * scale);
							y += cellHeight;
							if (i < imageCount - 1) {
								y += gap;
							} else {
								y += pinjieLayout.padding;
							}
						}
					}
					pinjieLayout.drawFrame(canvas, size, y);
				}
				// When there is too little free space, a toast is shown on the UI thread and
				// message 9 only dismisses the progress dialog; nothing is written.
				if (!ImageFileUtil.hasFreeSpace(112363)) {
					// Toasts must be shown on the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(PuzzleActivity.this, R.string.no_enough_sdcard_space,
									Toast.LENGTH_SHORT).show();
						}
					});
					handler.sendEmptyMessage(9);
				} else {
					canvas.save(Canvas.ALL_SAVE_FLAG);
					canvas.restore();
					// The file is named from the current time. A null Uri counts as failure
					// (message 7); otherwise message 8 returns the Uri to the caller.
					savedUri = ImageFileUtil.saveImage(PuzzleActivity.this, destBitmap, System.currentTimeMillis());
					if (savedUri != null) {
						handler.sendEmptyMessage(8);
					} else {
						handler.sendEmptyMessage(7);
					}
				}
				// Both bitmaps are recycled whether or not the save succeeded, and the saving flag
				// is cleared only after that.
				if (srcBitmap != null && !srcBitmap.isRecycled()) {
					srcBitmap.recycle();
					srcBitmap = null;
				}

				if (destBitmap != null && !destBitmap.isRecycled()) {
					destBitmap.recycle();
					destBitmap = null;
				}
				saving = false;
				
			}
		}.start();
	}

	/**
	 * Moves each cell by linear interpolation of every edge in pixels: from + (to - from) *
	 * transitionProgress. For example, a left edge moving from 0 to 0.5 in a 600-pixel box is at 0
	 * + 300*0.4 = 120 at progress 0.4. Edge styles jump straight to the target layout. Nothing
	 * changes if either layout is null.
	 */
	final void applyTransition() {

		PuzzleFrameLayout fromLayout = layoutUtil.getFrameLayout(
				imageCount, previousFrame);
		PuzzleFrameLayout toLayout = layoutUtil.getFrameLayout(imageCount,
				puzzleFrameIndex);

		if (fromLayout != null && toLayout != null) {
			PuzzleCellLayout cell1 = this.getCellLayout(1);
			if (cell1 != null) {
				int l1 = (int) ((toLayout.cell1.left * boxWidth - fromLayout.cell1.left
						* boxWidth) * transitionProgress);
				int t1 = (int) ((toLayout.cell1.top * boxHeight - fromLayout.cell1.top
						* boxHeight) * transitionProgress);
				int r1 = (int) ((toLayout.cell1.right * boxWidth - fromLayout.cell1.right
						* boxWidth) * transitionProgress);
				int b1 = (int) ((toLayout.cell1.bottom * boxHeight - fromLayout.cell1.bottom
						* boxHeight) * transitionProgress);

				l1 += (int) (fromLayout.cell1.left * boxWidth);
				t1 += (int) (fromLayout.cell1.top * boxHeight);
				r1 += (int) (fromLayout.cell1.right * boxWidth);
				b1 += (int) (fromLayout.cell1.bottom * boxHeight);
				AbsoluteLayout.LayoutParams params1 = new AbsoluteLayout.LayoutParams(
						r1 - l1, b1 - t1, l1, t1);
				getCellLayout(1).setLayoutParams(params1);
				cellRect1 = new Rect(l1, t1, r1, b1);

				cell1.setEdges(toLayout.cell1.edges);
			}

			PuzzleCellLayout cell2 = this.getCellLayout(2);
			if (cell2 != null) {
				int l2 = (int) ((toLayout.cell2.left * boxWidth - fromLayout.cell2.left
						* boxWidth) * transitionProgress);
				int t2 = (int) ((toLayout.cell2.top * boxHeight - fromLayout.cell2.top
						* boxHeight) * transitionProgress);
				int r2 = (int) ((toLayout.cell2.right * boxWidth - fromLayout.cell2.right
						* boxWidth) * transitionProgress);
				int b2 = (int) ((toLayout.cell2.bottom * boxHeight - fromLayout.cell2.bottom
						* boxHeight) * transitionProgress);
				l2 += (int) (fromLayout.cell2.left * boxWidth);
				t2 += (int) (fromLayout.cell2.top * boxHeight);
				r2 += (int) (fromLayout.cell2.right * boxWidth);
				b2 += (int) (fromLayout.cell2.bottom * boxHeight);
				AbsoluteLayout.LayoutParams params2 = new AbsoluteLayout.LayoutParams(
						r2 - l2, b2 - t2, l2, t2);
				getCellLayout(2).setLayoutParams(params2);
				cellRect2 = new Rect(l2, t2, r2, b2);

				cell2.setEdges(toLayout.cell2.edges);
			}

			PuzzleCellLayout cell3 = this.getCellLayout(3);
			if (cell3 != null) {
				int l3 = (int) ((toLayout.cell3.left * boxWidth - fromLayout.cell3.left
						* boxWidth) * transitionProgress);
				int t3 = (int) ((toLayout.cell3.top * boxHeight - fromLayout.cell3.top
						* boxHeight) * transitionProgress);
				int r3 = (int) ((toLayout.cell3.right * boxWidth - fromLayout.cell3.right
						* boxWidth) * transitionProgress);
				int b3 = (int) ((toLayout.cell3.bottom * boxHeight - fromLayout.cell3.bottom
						* boxHeight) * transitionProgress);
				l3 += (int) (fromLayout.cell3.left * boxWidth);
				t3 += (int) (fromLayout.cell3.top * boxHeight);
				r3 += (int) (fromLayout.cell3.right * boxWidth);
				b3 += (int) (fromLayout.cell3.bottom * boxHeight);
				AbsoluteLayout.LayoutParams params3 = new AbsoluteLayout.LayoutParams(
						r3 - l3, b3 - t3, l3, t3);
				getCellLayout(3).setLayoutParams(params3);
				cellRect3 = new Rect(l3, t3, r3, b3);

				cell3.setEdges(toLayout.cell3.edges);
			}

			PuzzleCellLayout cell4 = this.getCellLayout(4);
			if (cell4 != null) {
				int l4 = (int) ((toLayout.cell4.left * boxWidth - fromLayout.cell4.left
						* boxWidth) * transitionProgress);
				int t4 = (int) ((toLayout.cell4.top * boxHeight - fromLayout.cell4.top
						* boxHeight) * transitionProgress);
				int r4 = (int) ((toLayout.cell4.right * boxWidth - fromLayout.cell4.right
						* boxWidth) * transitionProgress);
				int b4 = (int) ((toLayout.cell4.bottom * boxHeight - fromLayout.cell4.bottom
						* boxHeight) * transitionProgress);
				l4 += (int) (fromLayout.cell4.left * boxWidth);
				t4 += (int) (fromLayout.cell4.top * boxHeight);
				r4 += (int) (fromLayout.cell4.right * boxWidth);
				b4 += (int) (fromLayout.cell4.bottom * boxHeight);
				AbsoluteLayout.LayoutParams params4 = new AbsoluteLayout.LayoutParams(
						r4 - l4, b4 - t4, l4, t4);
				getCellLayout(4).setLayoutParams(params4);
				cellRect4 = new Rect(l4, t4, r4, b4);

				cell4.setEdges(toLayout.cell4.edges);
			}
		}
	}

	/**
	 * Finds the views, registers the media receiver, and stops at the no-storage dialog if
	 * external storage is not mounted. Otherwise it reads the image URIs, picks the box size by
	 * density, and builds the cells, layout, animation and thumbnails in that order.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.puzzle);
		vibrator = (Vibrator) this
				.getSystemService(Context.VIBRATOR_SERVICE);
		bottomToolBar = (RelativeLayout) findViewById(R.id.bottom_tool_bar);
		bottomToolBar.bringToFront();
		puzzleBox = (RelativeLayout) findViewById(R.id.puzzle_box);
		puzzleSelectScroll = (HorizontalScrollView) findViewById(R.id.puzzle_select_scroll_view);
		puzzleThumbnailContainer = (LinearLayout) findViewById(R.id.puzzle_thumbnail_container);
		frameSelectScroll = (HorizontalScrollView) findViewById(R.id.frame_select_scroll_view);
		frameThumbnailContainer = (LinearLayout) findViewById(R.id.frame_thumbnail_container);
		tipsView = (TextView) this.findViewById(R.id.tips);
		tipsView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ((optionPanel.getVisibility() == View.VISIBLE)
						&& (optionPanel.getAnimation() == null)) {

					PuzzleActivity.this.setOptionPanelVisible(true, false);
				}
			}

		});
		// The receiver is registered before the storage check, so the unregister in onDestroy
		// always has a match.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_NOFS);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: data URI, and without this scheme the filter would not
		// match them.
		filter.addDataScheme("file");
		registerReceiver(mediaReceiver, filter);

		// When storage is missing, only the dialog is shown. optionPanel, layoutUtil and the cell
		// fields stay unset.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			showNoStorageDialog();
		} else {
			actionBar = (TencentActionBar) this
					.findViewById(R.id.action_bar);
			actionBar.setBackgroundResource(R.drawable.photosaver_titlebarbg);
			LayoutItem cancelItem = new LayoutItem(
					R.layout.back_button, 1, R.id.show_text);
			cancelItem.setWeight(1);
			actionBar.addItem(cancelItem);

			Item spaceItem = new Item("");
			spaceItem.setWeight(2);
			actionBar.addItem(spaceItem);

			ButtonItem saveButton = new ButtonItem(
					R.string.actionbar_save, 2);
			saveButton.setWeight(1);
			actionBar.addItem(saveButton);
			actionBar.setOnItemClickListener(new TencentActionBar.OnItemClickListener() {
				@Override
				public void onItemClick(Item item) {
					// Item id 2 is the save button. Any other item, such as the back button, is
					// handled as a back key press with a null event.
					if (item.getId() == 2) {
						saveComposedImage();
					} else {
						onKeyDown(KeyEvent.KEYCODE_BACK, null);
					}
				}
			});
			optionPanel = (LinearLayout) this.findViewById(R.id.option_panel);
			titleView = (TextView) this.findViewById(R.id.title);
			Bundle extras = getIntent().getExtras();
			if (extras.containsKey("bundle_key_image1_uri")) {
				imageCount++;
				this.imageUris[0] = Uri.parse(extras.getString("bundle_key_image1_uri"));
			}
			if (extras.containsKey("bundle_key_image2_uri")) {
				imageCount++;
				this.imageUris[1] = Uri.parse(extras.getString("bundle_key_image2_uri"));
			}
			if (extras.containsKey("bundle_key_image3_uri")) {
				imageCount++;
				this.imageUris[2] = Uri.parse(extras.getString("bundle_key_image3_uri"));
			}
			if (extras.containsKey("bundle_key_image4_uri")) {
				imageCount++;
				this.imageUris[3] = Uri.parse(extras.getString("bundle_key_image4_uri"));
			}
			this.layoutUtil = new PuzzleLayoutUtil();
			this.layoutUtil.init();

			final DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay()
					.getMetrics(displaymetrics);
			screenDensity = displaymetrics.density;

			// Density is snapped down to a supported bucket. For example, 2.625 becomes 2.0 with
			// the xhdpi box length, and 1.33 becomes 1 with mdpi.
			int boxLengthResId;
			if (screenDensity >= 2.0) {
				screenDensity = 2.0f;
				boxLengthResId = R.dimen.puzzle_box_length_xhdpi;
			} else if (screenDensity >= 1.5) {
				screenDensity = 1.5f;
				boxLengthResId = R.dimen.puzzle_box_length_hdpi;
			} else {
				screenDensity = 1;
				boxLengthResId = R.dimen.puzzle_box_length_mdpi;
			}
			// Small-screen mode forces the mdpi box and density 1, whatever the real density.
			if (DeviceSettings.getInstance().isSmallScreenMode()) {
				boxLengthResId = R.dimen.puzzle_box_length_mdpi;
				screenDensity = 1;
			}


			boxWidth = this.getResources().getDimensionPixelSize(boxLengthResId);
			boxHeight = this.getResources().getDimensionPixelSize(boxLengthResId);

			// At density 1, outside small-screen mode, frameScale is (mdpi length / hdpi length) /
			// 1.5 - 0.01. For example, lengths of 300 and 450 give 0.667 / 1.5 - 0.01, which is
			// about 0.434.
			if (screenDensity != 2.0 && screenDensity != 1.5) {
				if (DeviceSettings.getInstance().isSmallScreenMode()) {
					frameScale = 1;
				} else {
					frameScale = (float) getResources().getDimensionPixelSize(
							R.dimen.puzzle_box_length_mdpi)
							/ this.getResources().getDimensionPixelSize(
									R.dimen.puzzle_box_length_hdpi);
					frameScale = frameScale / 1.5f;
					frameScale = frameScale - 0.01f;
				}
			} else {
				frameScale = 1;
			}

			// initCellViews must run before applyFrameLayout, because the layout step reads the
			// cell fields it assigns.
			this.initCellViews();

			puzzleFrameIndex = 0;
			photoFrameIndex = 0;
			this.applyFrameLayout(puzzleFrameIndex);
			frameAnimation = new FrameAnimation();
			frameAnimation.setListener(this);
			frameAnimation.setDuration(300L);
			// Runs after frameAnimation exists, because selectFrame can reach animateFrameChange.
			this.refreshPuzzleThumbnails();
			puzzleMode = true;
			pinjieMode = false;
			selectModeLayout = (RelativeLayout) this
					.findViewById(R.id.select_mode);
			selectPuzzleLayout = (RelativeLayout) this
					.findViewById(R.id.select_puzzle);
			// Returns to grid mode by showing the box and the frame overlay and hiding the pinjie
			// view when it exists. photoFrameLayout is found further down, but this listener only
			// runs after onCreate returns, so it is set by then.
			selectPuzzleLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectPinjieLayout.setSelected(false);
					selectPuzzleLayout.setSelected(true);
					puzzleBox.setVisibility(View.VISIBLE);
					photoFrameLayout.setVisibility(View.VISIBLE);

					if (pinjieLayout != null) {
						pinjieLayout.setVisibility(View.GONE);
					}
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(5, 0, 0, 3);
					selectFrameButton.setLayoutParams(params);
					puzzleSelectScroll.setVisibility(View.VISIBLE);
					titleView.setText(R.string.picpuzzle);
				}
			});
			selectPinjieLayout = (RelativeLayout) this
					.findViewById(R.id.select_pinjie);
			selectPuzzleLayout.setSelected(true);
			// Switches to pinjie mode. The grid selection is cleared first because the grid is
			// about to be hidden. The pinjie view is created on the first switch and rebuilt later
			// only when hasChanges shows that the cells were edited.
			selectPinjieLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					selectPuzzleLayout.setSelected(false);
					selectPinjieLayout.setSelected(true);
					resetSelection();
					puzzleBox.setVisibility(View.GONE);
					photoFrameLayout.setVisibility(View.GONE);
					if (pinjieLayout == null) {
						PuzzleActivity.this.initPinjieLayout();
					}
					pinjieLayout.setVisibility(View.VISIBLE);
					if (hasChanges) {
						PuzzleActivity.this.updatePinjieLayout();
						hasChanges = false;
					}
					puzzleSelectScroll.setVisibility(View.GONE);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(5, 0, 0, 3);
					selectFrameButton.setLayoutParams(params);
					titleView.setText(R.string.picpinjie);
				}
			});
			photoFrameLayout = (PhotoFrameLayout) findViewById(R.id.photo_frame);
			changePhotoButton = (Button) findViewById(R.id.change_photo);
			changePhotoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PuzzleActivity.this.openGallery();

				}

			});
			rotateLeftButton = (Button) findViewById(R.id.rotate_left);
			rotateLeftButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PuzzleActivity.this.rotateCellLeft();
				}
			});
			rotateRightButton = (Button) findViewById(R.id.rotate_right);
			rotateRightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PuzzleActivity.this.rotateCellRight();
				}
			});
			// give up changes Dialog
			giveUpDialogBuilder = new AlertDialog.Builder(this);
			giveUpDialogBuilder.setCancelable(true);
			giveUpDialogBuilder
					.setMessage(R.string.giveup_photo_revision_ornot);
			giveUpDialogBuilder.setNegativeButton(
					R.string.giveup_photo_revision_no, null);
			giveUpDialogBuilder.setPositiveButton(
					R.string.giveup_photo_revision_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// finish layout, give up changes
							recycleCells();
							PuzzleActivity.this.finish();
							PuzzleActivity.this.overridePendingTransition(
									R.anim.slide_in_left,
									R.anim.slide_out_right);
						}
					});
			// Slide animation played each time the frame bar opens.
			slideOutAnimation = AnimationUtils.loadAnimation(this,
					R.anim.bar_slide_out_up);
			selectFrameButton = (Button) this.findViewById(R.id.select_frame);
			// The frame bar is looked up and brought to front on the first click only. The frame
			// thumbnails are also built on first use.
			selectFrameButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bottomToolBar.setVisibility(View.INVISIBLE);

					if (bottomFrameBar == null) {
						bottomFrameBar = (RelativeLayout) findViewById(R.id.bottom_frame_bar);
						bottomFrameBar.bringToFront();
					}
					bottomFrameBar.setVisibility(View.VISIBLE);
					bottomFrameBar.startAnimation(slideOutAnimation);
					PuzzleActivity.this.refreshPhotoFrameThumbnails();
				}
			});
			cancelFrameButton = (ImageView) this.findViewById(R.id.cancel_frame);
			// Only swaps the bars back. A frame chosen while the bar was open stays applied,
			// because selection takes effect on tap.
			cancelFrameButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// cancel
					bottomFrameBar.setVisibility(View.INVISIBLE);
					bottomToolBar.setVisibility(View.VISIBLE);
				}
			});

		}
	}

	/**
	 * Created during construction on the UI thread. Cell views send their events here, and
	 * saveComposedImage reports back here from its worker thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// used to transit the frame.
				PuzzleActivity.this.applyTransition();
				break;
			case 2:// long press on a cell
				longPressActive = false;
				vibrator.vibrate(100);
				// A long press disarms the double-tap reset and selects the pressed cell, with
				// vibration and a highlight.
				PuzzleActivity.selectedCell = ((PuzzleCellView.LongClickData) msg.obj).cellNo;
				Rect cellRect = getCellRect(selectedCell);
				if (cellRect != null) {
					topView.setHighlightRect(cellRect, false);
				}
				break;
			// Touch points are forwarded only while a selected cell has a rectangle.
			// lastTouchPoint keeps the first point of the drag.
			case 3:// used to transmit the user's touch point
				Rect selectedCellRect = PuzzleActivity.this
						.getCellRect(selectedCell);
				if (selectedCellRect != null) {
					Point p = (Point) msg.obj;
					topView.setTouchPoint(p);
					if (lastTouchPoint == null) {
						lastTouchPoint = p;
					}
				}
				break;
			// On release the highlight is cleared through its animated path, and the content is
			// marked as changed for pinjie.
			case 4:// touch released
				topView.setHighlightRect(null, true);
				lastTouchPoint = null;
				hasChanges = true;
				break;
			// Tapping the already selected cell arms longPressActive and clears the selection 200
			// ms later, unless it was disarmed by then. Tapping another cell moves the selection
			// and highlight to it. Going from no selection to a selection also opens the option
			// panel.
			case 5: // on single click the cell;
				int cellNo = (Integer) msg.obj;
				if (selectedCell != 0
						&& selectedCell == cellNo) {
					longPressActive = true;
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (longPressActive) {
								resetSelection();
							}

						}
					}, 200);
				} else {
					if (selectedCell == 0) {
						PuzzleActivity.this.setOptionPanelVisible(true, true);
					}

					selectedCell = cellNo;
					Rect rect = getCellRect(selectedCell);
					if (rect != null) {
						topView.setHighlightRect(rect, false);
					}
				}
				break;
			// Disarms longPressActive in every case, so the delayed runnable from message 5 finds
			// it false.
			case 6: // clears the selection after a second click on the cell
				if (longPressActive) {
					resetSelection();
				}
				longPressActive = false;
				break;
			case 7: // saving failed
				showToast(R.string.menu_create_puzzle_fail);
				PuzzleActivity.this.dismissProgressDialog();
				break;
			// The saved Uri is returned both as the "URI" extra and as the intent data. The layout
			// is reported as "count_index", for example "3_2" for three images in layout 2.
			case 8: // saved
				PuzzleActivity.this.dismissProgressDialog();
				Intent result = new Intent();
				result.putExtra("URI", savedUri);
				result.setData(savedUri);
				PuzzleActivity.this.setResult(RESULT_OK, result);
				PuzzleActivity.this.overridePendingTransition(
						R.anim.slide_out_right, R.anim.slide_in_left);
				ReportManager.getInstance().reportLayout(
						imageCount + "_" + puzzleFrameIndex);
				PuzzleActivity.this.finish();
				break;
			case 9: // not enough storage space
				PuzzleActivity.this.dismissProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Cancelling the dialog and pressing its button both release the cells and finish, so the
	 * activity never continues without storage.
	 */
	public void showNoStorageDialog() {
		DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				recycleCells();
				finish();
			}
		};
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				recycleCells();
				finish();
			}
		};
		noStorageDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.no_storage)
				.setMessage(R.string.no_storage_info)
				.setNegativeButton(R.string.cancel, listener)
				.setOnCancelListener(cancelListener).show();
	}

	/**
	 * Request code 1 is what onActivityResult checks to accept the chosen image.
	 */
	final void openGallery() {
		Intent intent = new Intent(PuzzleActivity.this, Gallery.class);
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra("bucketId", ImageManager.CAMERA_IMAGE_BUCKET_ID);
		intent.putExtra("get-content", true);
		startActivityForResult(intent, 1);
		PuzzleActivity.this.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
		ReportManager.getInstance().reportEvent(
				88);
	}

	/**
	 * With no selection, getCellView(0) returns null and nothing rotates, but the event is still
	 * reported.
	 */
	public void rotateCellLeft() {
		PuzzleCellView cellView = getCellView(PuzzleActivity.selectedCell);
		if (cellView != null) {
			cellView.rotateLeft();
			hasChanges = true;
		}
		ReportManager.getInstance().reportEvent(
				86);
	}

	public void rotateCellRight() {
		PuzzleCellView cellView = getCellView(PuzzleActivity.selectedCell);
		if (cellView != null) {
			cellView.rotateRight();
			hasChanges = true;
		}
		ReportManager.getInstance().reportEvent(
				85);
	}

	/**
	 * Reads only the image bounds and rejects shapes more stretched than 2.5:1. For example,
	 * 3000x1000 gives 3000/1001 ≈ 3.0 and is refused, while 2000x1000 gives about 2.0 and is
	 * accepted. The +1 keeps the divisor nonzero when a dimension is 0. An accepted image replaces
	 * the one in the selected cell.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && // the request code used by openGallery()
				resultCode == RESULT_OK) {
			Uri imageUri = data.getData();
			if (imageUri != null) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(ImageFileUtil.getPath(this, imageUri), opts);
				float w = opts.outWidth;
				float h = opts.outHeight;
				float maxRatio = 2.5f;
				if ((w / (h + 1) > maxRatio) || (h / (w + 1) > maxRatio)) {
					Toast.makeText(
							PuzzleActivity.this,
							R.string.not_support_proportion_choose_again,
							Toast.LENGTH_SHORT).show();
				} else {
					final PuzzleCellView selectedCellView = getCellView(PuzzleActivity.selectedCell);
					if (selectedCellView != null) {
						selectedCellView.setImageUri(imageUri);
						selectedCellView.requestLayout();
						hasChanges = true;
					}
				}
			}
		}
	}

	/**
	 * Unregisters the receiver registered in onCreate and releases the image views.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mediaReceiver);
		recycleCells();
	}

	/**
	 * Back with a cell selected only clears the selection: the panel is hidden, the cell is
	 * deactivated, and message 4 clears the highlight and marks the change. Back with no selection
	 * asks whether to discard the work. The back paths never read event, so the action bar can
	 * pass null.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& selectedCell != 0) {
			if (optionPanel.getVisibility() == View.VISIBLE) {
				this.setOptionPanelVisible(true, false);
			}
			final PuzzleCellView selectedCellView = getCellView(selectedCell);
			resetSelection();
			if (selectedCellView != null) {
				selectedCellView.active = false;
			}
			handler.sendEmptyMessage(4);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			giveUpDialogBuilder.show();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Acts only on a new index. It moves the selected mark, clears the cell selection and applies
	 * the frame at box size. At density 2.0 the large frame art is used; otherwise the normal art.
	 * The pinjie frame is kept in step when that view exists.
	 */
	@Override
	public void onPhotoFrameSelected(int index) {
		if (photoFrameIndex != index) {
			photoFrameIndex = index;

			for (int i = 0; i < 7; i++) {
				PuzzlePhotoFrameThumbnail frameThumbnail = photoFrameThumbnails
						.get(i);
				if (frameThumbnail.getIndex() == index) {
					frameThumbnail.markSelected();
				} else {
					frameThumbnail.markUnselected();
				}
			}
			resetSelection();
			if (screenDensity == 2.0f) {
				photoFrameLayout.setFrame(
						PhotoFrameUtil.largeFrameIds[photoFrameIndex],
						(int) boxWidth, (int) boxHeight, frameScale);
			} else {
				photoFrameLayout.setFrame(
						PhotoFrameUtil.frameIds[photoFrameIndex],
						(int) boxWidth, (int) boxHeight, frameScale);
			}

			if (pinjieLayout != null) {
				pinjieLayout.setFrame(
						PhotoFrameUtil.pinjieFrameIds[photoFrameIndex], false);
			}
		}
	}

	/**
	 * Posts message 1 to the front of the queue, so the cell positions follow the animation
	 * without waiting behind other messages. Progress of exactly 1 ends the animating state and
	 * allows saving again.
	 */
	@Override
	public void onTransitionProgress(int index, float progress) {
		this.transitionProgress = progress;
		if(transitionProgress == 1){
			frameAnimating = false;
		}
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessageAtFrontOfQueue(msg);
	}

	/**
	 * After a layout switch, it applies the target layout's edge styles and restores the selection
	 * and highlight to lastCellSelected. With 0, getCellRect returns null and no highlight is
	 * drawn.
	 */
	@Override
	public void onFrameSwitched(int lastCellSelected, int lastFrameSelected) {
		PuzzleFrameLayout frameLayout = layoutUtil.getFrameLayout(
				imageCount, puzzleFrameIndex);
		PuzzleCellLayout cell1 = this.getCellLayout(1);
		if (cell1 != null) {
			cell1.setEdges(frameLayout.cell1.edges);
		}
		PuzzleCellLayout cell2 = this.getCellLayout(2);
		if (cell2 != null) {
			cell2.setEdges(frameLayout.cell2.edges);
		}

		PuzzleCellLayout cell3 = this.getCellLayout(3);
		if (cell3 != null) {
			cell3.setEdges(frameLayout.cell3.edges);
		}
		PuzzleCellLayout cell4 = this.getCellLayout(4);
		if (cell4 != null) {
			cell4.setEdges(frameLayout.cell4.edges);
		}

		topView.setHighlightRect(this.getCellRect(lastCellSelected), false);
		PuzzleActivity.selectedCell = lastCellSelected;
		hasChanges = true;
		ReportManager.getInstance().reportEvent(
				89);

	}

	@Override
	public int getSelectedCell() {
		return selectedCell;
	}

	/**
	 * Does nothing for the current index. Otherwise it moves the thumbnail mark, remembers the old
	 * index for the transition, starts the animation and clears the selection.
	 */
	@Override
	public void selectFrame(int index) {
		if (index != puzzleFrameIndex) {
			for (int i = 0; i < this.puzzleThumbnails.size(); i++) {
				PuzzleFrameThumbnail frameThumbnail = this.puzzleThumbnails
						.get(i);
				if (frameThumbnail.getIndex() == index) {
					frameThumbnail.markSelected();
				} else {
					frameThumbnail.markUnselected();
				}
			}
			previousFrame = puzzleFrameIndex;
			puzzleFrameIndex = index;
			animateFrameChange();
			resetSelection();
		}
	}

	/**
	 * Finds the layout by the number stored in its cell view, not by the field's name. It returns
	 * null for 0 and for numbers whose field was never assigned.
	 */
	@Override
	public PuzzleCellLayout getCellLayout(int cellNo) {
		if (cell1Layout != null && cell1Layout.getCellView().getCellNo() == cellNo) {
			return cell1Layout;
		} else if (cell2Layout != null && cell2Layout.getCellView().getCellNo() == cellNo) {
			return cell2Layout;
		} else if (cell3Layout != null && cell3Layout.getCellView().getCellNo() == cellNo) {
			return cell3Layout;
		} else if (cell4Layout != null && cell4Layout.getCellView().getCellNo() == cellNo) {
			return cell4Layout;
		} else {
			return null;
		}
	}

	/**
	 * Raises the cells from 1 to imageCount and then the top view, so the highlight is drawn over
	 * every cell.
	 */
	@Override
	public void bringViewsToFront() {
		for (int i = 1; i <= imageCount; i++) {
			getCellLayout(i).bringToFront();
		}
		this.topView.bringToFront();
	}

	@Override
	public int getCellCount() {
		return imageCount;
	}

	@Override
	public PuzzleCellView getCellView(int cellNo) {
		final PuzzleCellLayout cellLayout = getCellLayout(cellNo);
		return cellLayout != null ? cellLayout.getCellView() : null;
	}

	/**
	 * Returns the last computed rectangle for cells 1 to 4, and null for any other number or
	 * before a layout has set it.
	 */
	@Override
	public Rect getCellRect(int cellNo) {
		Rect cell;
		switch (cellNo) {
		case 1:
			cell = cellRect1;
			break;
		case 2:
			cell = cellRect2;
			break;
		case 3:
			cell = cellRect3;
			break;
		case 4:
			cell = cellRect4;
			break;

		default:
			cell = null;
			break;
		}
		return cell;
	}

	/**
	 * The first argument chooses animation and the second chooses showing or hiding. Showing also
	 * reports an event. The tips view is disabled while the animation runs, so a tap on it cannot
	 * start a hide partway through.
	 */
	private void setOptionPanelVisible(boolean enableAnimation,
			boolean visibility) {
		Animation anim = null;
		if (visibility) {
			tipsView.setVisibility(View.VISIBLE);
			if (enableAnimation) {
				anim = AnimationUtils.loadAnimation(this, R.anim.puzzle_opt_in);
			}
			optionPanel.setVisibility(View.VISIBLE);

			ReportManager.getInstance()
					.reportEvent(87);
		} else {
			tipsView.setVisibility(View.INVISIBLE);
			if (enableAnimation) {
				anim = AnimationUtils.loadAnimation(this, R.anim.puzzle_opt_out);
			}
			optionPanel.setVisibility(View.GONE);
		}
		if (anim != null) {
			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					tipsView.setEnabled(true);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					tipsView.setEnabled(false);
				}

			});
			optionPanel.startAnimation(anim);
		}
	}
}
