package com.tencent.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.tencent.camera.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picture files in the camera folder.
 */
public class ImageFileUtil {
	public static void initStorage() {
		new File(ImageManager.CAMERA_IMAGE_BUCKET_NAME).mkdirs();
	}

	public static boolean hasFreeSpace(long bytes) {
		return new StatFs(Environment.getExternalStorageDirectory().getPath())
				.getAvailableBytes() >= bytes;
	}

	/** Writes bitmap as a JPEG named by time into the camera folder; null when that fails. */
	public static Uri saveImage(Context context, Bitmap bitmap, long time) {
		File file = new File(ImageManager.CAMERA_IMAGE_BUCKET_NAME, new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss_SSS'.jpg'", Locale.US).format(new Date(time)));
		try (FileOutputStream out = new FileOutputStream(file)) {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return Uri.fromFile(file);
	}

	/** The file behind a file: or content: Uri, or the Uri's path when it has no scheme. */
	public static String getPath(Context context, Uri uri) {
		if ("content".equals(uri.getScheme())) {
			try (Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
				return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
			}
		}
		return uri.getPath();
	}
}
