/*
 * Sends a debug message under the given tag through Android's Log.d.
 */
package com.tencent.camera.gallery3d.ui;

import android.util.Log;

public class LogUtils {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
