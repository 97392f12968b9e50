package com.tencent.playpic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts PuzzleActivity under Robolectric, its host here, with storage mounted and the photo
 * files named on the command line, and writes a PNG of its screen.
 * Usage: PuzzleStart OUT.png PHOTO1 PHOTO2 [PHOTO3 [PHOTO4]]
 */
public class PuzzleStart {
	public static void main(String[] args) {
		// Robolectric loads the classes again, so the arguments travel as system properties.
		System.setProperty("puzzle.out", new File(args[0]).getAbsolutePath());
		for (int i = 1; i < args.length; i++) {
			System.setProperty("puzzle.image" + i, new File(args[i]).getAbsolutePath());
		}
		Result result = JUnitCore.runClasses(Host.class);
		if (result.wasSuccessful()) {
			System.out.println("wrote " + System.getProperty("puzzle.out"));
		} else {
			System.out.println(result.getFailures());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Host {
		@Test
		public void start() throws Exception {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Intent intent = new Intent();
			for (int i = 1; System.getProperty("puzzle.image" + i) != null; i++) {
				intent.putExtra("bundle_key_image" + i + "_uri",
						Uri.fromFile(new File(System.getProperty("puzzle.image" + i))).toString());
			}
			PuzzleActivity activity = Robolectric.buildActivity(PuzzleActivity.class, intent)
					.setup().get();
			ShadowLooper.idleMainLooper();
			View screen = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
					Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(System.getProperty("puzzle.out"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
