/*
 * Robolectric tests of replacing a cell's photo. With a cell selected, the change-photo button
 * starts Gallery for a result, and the item picked in Gallery's list comes back as the new photo
 * for that cell only. Gallery cancels on back. A returned photo is refused if its sides differ by
 * more than two and a half times, and the cell then keeps its old photo. The tests write real
 * image files, into the camera bucket folder and the cache folder.
 */
package com.tencent.playpic;

import static com.tencent.playpic.PuzzleTestSupport.BLUE;
import static com.tencent.playpic.PuzzleTestSupport.GREEN;
import static com.tencent.playpic.PuzzleTestSupport.RED;
import static com.tencent.playpic.PuzzleTestSupport.YELLOW;
import static com.tencent.playpic.PuzzleTestSupport.assertColor;
import static com.tencent.playpic.PuzzleTestSupport.centre;
import static com.tencent.playpic.PuzzleTestSupport.photo;
import static com.tencent.playpic.PuzzleTestSupport.start;
import static com.tencent.playpic.PuzzleTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.beauti.unngfse.R;
import com.tencent.camera.ImageManager;
import com.tencent.camera.gallery3d.app.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PuzzlePhotoChangeTest {
	@Test
	public void changePhotoOpensGalleryOnTheCameraFolderAndThePickedPhotoFillsTheCell() throws Exception {
		PuzzleActivity activity = start(RED, BLUE);
		// The camera bucket folder is emptied, so the gallery lists exactly the two photos written
		// next.
		File camera = new File(ImageManager.CAMERA_IMAGE_BUCKET_NAME);
		for (File old : camera.exists() ? camera.listFiles() : new File[0]) {
			old.delete();
		}
		photo(camera, 300, 300, GREEN);
		photo(camera, 300, 300, YELLOW);
		tap(activity, 2);
		activity.findViewById(R.id.change_photo).performClick();
		// The request must target Gallery with ACTION_GET_CONTENT. Its intent is reused both to
		// build the gallery and to deliver the result.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Gallery.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());

		ActivityController<Gallery> gallery = Robolectric.buildActivity(Gallery.class, request.intent).setup();
		ListView list = (ListView) shadowOf(gallery.get()).getContentView();
		// The gallery's content view is a list with one entry per photo in the folder, so it has 2
		// entries.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Clicking an item sets RESULT_OK and a result intent naming the picked photo.
		assertEquals(Activity.RESULT_OK, shadowOf(gallery.get()).getResultCode());
		Intent picked = shadowOf(gallery.get()).getResultIntent();

		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, picked);
		// Item 1 turns out YELLOW. Only the selected cell 2 changes, and cell 1 keeps RED.
		assertColor(YELLOW, centre(activity.getCellView(2).getBitmap()));
		assertColor(RED, centre(activity.getCellView(1).getBitmap()));
	}

	@Test
	public void galleryCancelsOnBack() throws Exception {
		// Opens the gallery on the camera bucket without a pick request.
		Intent intent = new Intent().putExtra("bucketId", ImageManager.CAMERA_IMAGE_BUCKET_ID);
		Gallery gallery = Robolectric.buildActivity(Gallery.class, intent).setup().get();
		gallery.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
		assertEquals(true, gallery.isFinishing());
	}

	@Test
	public void aPhotoMoreThanTwoAndAHalfTimesLongerThanWideIsRefused() throws Exception {
		PuzzleActivity activity = start(RED, BLUE);
		tap(activity, 1);
		Intent request = new Intent();
		// 3000 / 1000 = 3 is over the 2.5 limit, so a toast refuses the photo.
		Uri tooLong = Uri.fromFile(photo(activity.getCacheDir(), 3000, 1000, GREEN));
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(tooLong));
		assertEquals(activity.getText(R.string.not_support_proportion_choose_again), ShadowToast.getTextOfLatestToast());
		assertColor(RED, centre(activity.getCellView(1).getBitmap()));

		// Tall photos are measured the same way: 1000 x 3000 is also refused.
		Uri tooTall = Uri.fromFile(photo(activity.getCacheDir(), 1000, 3000, GREEN));
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(tooTall));
		assertColor(RED, centre(activity.getCellView(1).getBitmap()));

		// 2000 x 1000 is a ratio of 2, within the limit, so it fills the cell and marks the puzzle
		// as changed.
		Uri wide = Uri.fromFile(photo(activity.getCacheDir(), 2000, 1000, YELLOW));
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(wide));
		assertColor(YELLOW, centre(activity.getCellView(1).getBitmap()));
		assertEquals(true, activity.hasChanges);
	}
}
