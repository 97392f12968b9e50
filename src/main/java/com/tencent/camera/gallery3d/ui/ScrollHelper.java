package com.tencent.camera.gallery3d.ui;

import android.content.Context;

import com.lib.common.util.MathUtils;

/**
 * Holds the scroll position and runs flings that slow down at a constant rate.
 */
public class ScrollHelper {
    private final float deceleration;
    private int position;
    private boolean finished = true;
    private float velocity;
    private float startVelocity;
    private int startPosition;
    private int min;
    private int max;
    private long startTime;

    public ScrollHelper(Context context) {
        deceleration = 2000.0f * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Starts a fling at velocity (pixels a second) that stops at min or max. The clock starts at
     * the next advanceAnimation.
     */
    public void fling(int velocity, int min, int max) {
        startVelocity = velocity;
        startPosition = position;
        this.min = min;
        this.max = max;
        startTime = -1;
        finished = false;
    }

    /**
     * Moves the position by delta, kept within min..max. Returns how far it really moved.
     */
    public int startScroll(int delta, int min, int max) {
        int target = MathUtils.clamp(position + delta, min, max);
        int applied = target - position;
        position = target;
        return applied;
    }

    /**
     * Returns true while the fling goes on after this step.
     */
    public boolean advanceAnimation(long now) {
        if (finished) {
            velocity = 0.0f;
            return false;
        }
        if (startTime < 0) {
            startTime = now;
        }
        float speed = Math.abs(startVelocity);
        float t = Math.min((now - startTime) / 1000.0f, speed / deceleration);
        float moved = Math.signum(startVelocity) * (speed - deceleration * t / 2.0f) * t;
        position = MathUtils.clamp(Math.round(startPosition + moved), min, max);
        velocity = speed - deceleration * t;
        finished = velocity <= 0.0f || position == min || position == max;
        return !finished;
    }

    /**
     * The speed at the last step, in pixels a second.
     */
    public float getCurrVelocity() {
        return velocity;
    }

    public boolean isFinished() {
        return finished;
    }

    public void forceFinished() {
        finished = true;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
