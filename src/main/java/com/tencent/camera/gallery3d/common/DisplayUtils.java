/*
 * Converts dp to pixels using the system display density; the int version rounds, so 3 dp at
 * density 1.5 gives 5.
 */
package com.tencent.camera.gallery3d.common;

import android.content.res.Resources;

public class DisplayUtils {
    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    public static int dpToPixel(int dp) {
        return Math.round(dp * DENSITY);
    }

    public static float dpToPixel(float dp) {
        return dp * DENSITY;
    }
}
