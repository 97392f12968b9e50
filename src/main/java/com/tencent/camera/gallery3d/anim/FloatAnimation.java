/*
 * Moves a float from one end value to the other over a fixed number of milliseconds. start only
 * resets the clock and marks the animation active. The first calculate call records its time as
 * the start. Each calculate sets the value through the interpolator, which must be set first, and
 * clears active once the duration has passed.
 */
package com.tencent.camera.gallery3d.anim;

import android.view.animation.Interpolator;

/**
 * Moves a value from one float to another. The clock starts at the first calculate after start.
 */
public class FloatAnimation {
    private final float from;
    private final float to;
    private final int duration;
    private Interpolator interpolator;
    private long startTime;
    private boolean active;
    private float current;

    public FloatAnimation(float from, float to, int durationMs) {
        this.from = from;
        this.to = to;
        this.duration = durationMs;
        this.current = from;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void start() {
        startTime = -1;
        active = true;
    }

    public void forceStop() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    public void calculate(long now) {
        if (startTime < 0) {
            startTime = now;
        }
        // With a 300 ms duration, 150 ms after the first call gives t = 0.5. Capping t at 1 makes
        // late frames land exactly on the end value.
        float t = Math.min(1.0f, (now - startTime) / (float) duration);
        current = from + (to - from) * interpolator.getInterpolation(t);
        active = t < 1.0f;
    }

    public float get() {
        return current;
    }
}
