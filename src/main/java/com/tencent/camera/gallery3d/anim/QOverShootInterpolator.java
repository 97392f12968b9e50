package com.tencent.camera.gallery3d.anim;

import android.view.animation.Interpolator;

/**
 * Runs past the end value, then settles back on it.
 */
public class QOverShootInterpolator implements Interpolator {
    private static final float TENSION = 2.0f;

    @Override
    public float getInterpolation(float t) {
        t -= 1.0f;
        return t * t * ((TENSION + 1.0f) * t + TENSION) + 1.0f;
    }
}
