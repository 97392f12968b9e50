/*
 * Robolectric tests of saving and leaving PuzzleActivity. save() presses the action bar's save
 * item, waits for the activity to finish and decodes the JPEG its result names. The tests check
 * the saved sizes and the photo positions in puzzle mode, with a frame and in pinjie mode. They
 * also cover the toasts for low storage and for a failed write, the give-up dialog on back, and
 * the no-storage dialog at start-up or on unmount.
 */
package com.tencent.playpic;

import static com.tencent.playpic.PuzzleTestSupport.BLUE;
import static com.tencent.playpic.PuzzleTestSupport.GREEN;
import static com.tencent.playpic.PuzzleTestSupport.RED;
import static com.tencent.playpic.PuzzleTestSupport.assertColor;
import static com.tencent.playpic.PuzzleTestSupport.start;
import static com.tencent.playpic.PuzzleTestSupport.waitForFinish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.beauti.unngfse.R;
import com.tencent.camera.ImageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PuzzleSaveTest {
	/** Taps the action bar's save item and waits for the worker to report. */
	private static Bitmap save(PuzzleActivity activity) throws Exception {
		ViewGroup bar = activity.findViewById(R.id.action_bar);
		bar.getChildAt(2).performClick();
		waitForFinish(activity, 10000);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		Uri uri = result.getData();
		assertEquals(uri, result.getParcelableExtra("URI"));
		assertTrue(uri.getPath().startsWith(ImageManager.CAMERA_IMAGE_BUCKET_NAME));
		return BitmapFactory.decodeFile(uri.getPath());
	}

	@Test
	public void savingAPuzzleWritesA612PixelJpegWithEachPhotoAtItsRect() throws Exception {
		// Two photos side by side in a 612 px square: their centres are at 612 / 4 = 153 and 3 *
		// 612 / 4 = 459, at mid-height 306.
		Bitmap saved = save(start(RED, BLUE));
		assertEquals(612, saved.getWidth());
		assertEquals(612, saved.getHeight());
		assertColor(RED, saved.getPixel(153, 306));
		assertColor(BLUE, saved.getPixel(459, 306));
		// Near the corner the saved image is white.
		assertColor(0xFFFFFFFF, saved.getPixel(2, 2));
	}

	@Test
	public void savingWithAFrameKeepsTheFramesMarginAroundThePuzzle() throws Exception {
		PuzzleActivity activity = start(RED, BLUE);
		activity.findViewById(R.id.select_frame).performClick();
		((ViewGroup) activity.findViewById(R.id.frame_thumbnail_container)).getChildAt(1).performClick();
		Bitmap saved = save(activity);
		// The frame widens the image to 700. That leaves (700 - 612) / 2 = 44 px of frame on each
		// side, so each photo's centre moves right by 44.
		assertEquals(700, saved.getWidth());
		assertColor(0xFFE53935, saved.getPixel(5, 350));
		assertColor(RED, saved.getPixel(44 + 153, 350));
		assertColor(BLUE, saved.getPixel(44 + 459, 350));
	}

	@Test
	public void savingInPinjieModeStacksThePhotosAt612PixelsWide() throws Exception {
		PuzzleActivity activity = start(RED, BLUE, GREEN);
		activity.findViewById(R.id.select_pinjie).performClick();
		PhotoPinjieLayout pinjie = activity.pinjieLayout;
		Bitmap saved = save(activity);
		// In pinjie mode the photos are 612 minus both paddings wide and stacked with two gaps.
		// The first and last photo centres are sampled.
		int photo = 612 - 2 * pinjie.padding;
		assertEquals(612, saved.getWidth());
		assertEquals(2 * pinjie.padding + 2 * pinjie.gap + 3 * photo, saved.getHeight());
		assertColor(RED, saved.getPixel(306, pinjie.padding + photo / 2));
		assertColor(GREEN, saved.getPixel(306, saved.getHeight() - pinjie.padding - photo / 2));
	}

	@Test
	public void shortStorageOrAFailedWriteKeepsThePuzzleOpenWithAToast() throws Exception {
		PuzzleActivity activity = start(RED, BLUE);
		// 10 blocks with none free makes the save stop with the not-enough-space toast. The
		// activity stays open.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10, 0, 0);
		ViewGroup bar = activity.findViewById(R.id.action_bar);
		bar.getChildAt(2).performClick();
		waitForFinish(activity, 1500);
		assertEquals(activity.getText(R.string.no_enough_sdcard_space), ShadowToast.getTextOfLatestToast());
		assertEquals(false, activity.isFinishing());

		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// A plain file is put where the camera bucket folder should be, so writing the JPEG fails
		// with the create-fail toast. The file is removed at the end.
		File camera = new File(ImageManager.CAMERA_IMAGE_BUCKET_NAME);
		camera.getParentFile().mkdirs();
		camera.delete();
		camera.createNewFile();
		bar.getChildAt(2).performClick();
		waitForFinish(activity, 1500);
		assertEquals(activity.getText(R.string.menu_create_puzzle_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(false, activity.isFinishing());
		camera.delete();
	}

	@Test
	public void backWithNoCellSelectedAsksToGiveUp() throws Exception {
		PuzzleActivity activity = start(RED, BLUE);
		ViewGroup bar = activity.findViewById(R.id.action_bar);
		// Child 0 of the action bar is back. With no cell selected it opens a confirm dialog.
		bar.getChildAt(0).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The negative button keeps the puzzle open.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(false, activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(true, activity.isFinishing());
	}

	@Test
	public void withoutStorageTheNoStorageDialogClosesThePuzzle() throws Exception {
		// With storage reported removed, setup shows noStorageDialog, and its negative button
		// finishes the activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, new Intent()).setup().get();
		assertNotNull(activity.noStorageDialog);
		assertTrue(activity.noStorageDialog.isShowing());
		activity.noStorageDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(true, activity.isFinishing());
		// Cancelling the dialog, and destroying the screen, release nothing that was never made.
		activity = Robolectric.buildActivity(PuzzleActivity.class, new Intent()).setup().get();
		// Cancelling the dialog finishes the activity too. Destroying a third activity started
		// without storage must also complete.
		activity.noStorageDialog.cancel();
		ShadowLooper.idleMainLooper();
		assertEquals(true, activity.isFinishing());
		Robolectric.buildActivity(PuzzleActivity.class, new Intent()).setup().destroy();

		PuzzleActivity mounted = start(RED, BLUE);
		// An unmount broadcast to a running activity shows noStorageDialog. Its negative button
		// finishes the activity.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED,
				Uri.fromFile(Environment.getExternalStorageDirectory())));
		ShadowLooper.idleMainLooper();
		assertTrue(mounted.noStorageDialog.isShowing());
		mounted.noStorageDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(true, mounted.isFinishing());
	}
}
