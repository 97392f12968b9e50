package com.tencent.camera;

import android.os.Environment;

/**
 * Where the camera keeps its pictures. A bucket is a folder; its id is the hash of the folder's
 * path in lower case, as the media store gives it.
 */
public class ImageManager {
	public static final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory()
			.toString() + "/DCIM/Camera";
	public static final String CAMERA_IMAGE_BUCKET_ID = String.valueOf(CAMERA_IMAGE_BUCKET_NAME
			.toLowerCase().hashCode());
}
