package com.tencent.playpic;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/** Photos, a started PuzzleActivity, touches and pixels for the puzzle tests. */
final class PuzzleTestSupport {
	static final int RED = 0xFFFF0000;
	static final int GREEN = 0xFF00FF00;
	static final int BLUE = 0xFF0000FF;
	static final int YELLOW = 0xFFFFFF00;

	/** A photo file of width x height; with two colours, the left half takes the first. */
	static File photo(File dir, int width, int height, int... colors) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colors[0]);
		if (colors.length > 1) {
			Canvas canvas = new Canvas(bitmap);
			canvas.clipRect(width / 2, 0, width, height);
			canvas.drawColor(colors[1]);
		}
		dir.mkdirs();
		File file = new File(dir, "photo" + SystemClock.uptimeMillis() + "_" + colors[0] + "_" + width + "x"
				+ height + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Mounts storage with room to save, and opens the puzzle with one 300 px photo a colour. */
	static PuzzleActivity start(int... colors) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		PuzzleActivity.selectedCell = 0;
		Intent intent = new Intent();
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		for (int i = 0; i < colors.length; i++) {
			intent.putExtra("bundle_key_image" + (i + 1) + "_uri",
					Uri.fromFile(photo(dir, 300, 300, colors[i])).toString());
		}
		PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** A tap in the middle of the cell, with the handler's work done. */
	static void tap(PuzzleActivity activity, int cellNo) {
		View cell = activity.getCellView(cellNo);
		touch(cell, MotionEvent.ACTION_DOWN, cell.getWidth() / 2, cell.getHeight() / 2);
		touch(cell, MotionEvent.ACTION_UP, cell.getWidth() / 2, cell.getHeight() / 2);
		idle(300);
	}

	static Bitmap render(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Each channel within 40 of the expected colour's (JPEG and scaling blur a little). */
	static void assertColor(int expected, int actual) {
		assertTrue(String.format("expected %08x, was %08x", expected, actual),
				Math.abs(Color.red(expected) - Color.red(actual)) < 40
						&& Math.abs(Color.green(expected) - Color.green(actual)) < 40
						&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 40
						&& Math.abs(Color.alpha(expected) - Color.alpha(actual)) < 40);
	}

	static int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** Runs the main looper until the activity finishes or timeoutMillis pass. */
	static void waitForFinish(PuzzleActivity activity, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}
}
