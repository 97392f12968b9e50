package com.tencent.camera.gallery3d.ui;

import android.os.SystemClock;

/**
 * The bounce played when a scroll reaches 0 or the limit. The slots are pushed past the edge by
 * offset pixels and a damped spring brings them back. Slots far from the edge that was reached
 * move more, so the grid stretches.
 */
public class ScrollEffect {
    private static final float SPRING = 12.0f;
    private static final long DURATION = 800;
    private final float[] matrix = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    private int height;
    private float offset;
    private float startOffset;
    private float startVelocity;
    // Set so that nothing plays before the first spring.
    private long startTime = -DURATION;
    private boolean held;

    public void setSize(int width, int height) {
        this.height = height;
    }

    /**
     * A drag moved the content by delta. The finger now holds the slots and pushes them back
     * toward their places by the dragged distance.
     */
    public void onScroll(int delta) {
        held = true;
        offset = Math.signum(offset) * Math.max(0.0f, Math.abs(offset) - Math.abs(delta));
    }

    /**
     * The finger is lifted: what is left of the push springs back.
     */
    public void onRelease() {
        held = false;
        spring(0.0f);
    }

    /**
     * Velocity in pixels a second, positive at the top edge and negative at the bottom one.
     */
    public void edgeReached(float velocity) {
        held = false;
        spring(velocity);
    }

    /**
     * Returns true while the slots are off their places.
     */
    public boolean advanceAnimation() {
        long elapsed = SystemClock.uptimeMillis() - startTime;
        if (!held && elapsed >= DURATION) {
            offset = 0.0f;
        } else if (!held) {
            float t = elapsed / 1000.0f;
            // A critically damped spring started at startOffset with startVelocity.
            offset = (startOffset + (startVelocity + SPRING * startOffset) * t) * (float) Math.exp(-SPRING * t);
        }
        return offset != 0.0f;
    }

    /**
     * The 3x3 matrix (android.graphics.Matrix value order) that places a slot at current, pushed
     * by the bounce. base is the slot's resting place and the scroll turns it into view space.
     */
    public float[] getTransform(Position current, Position base, int scrollX, int scrollY) {
        float share = (base.y - scrollY) / height;
        if (offset < 0.0f) {
            share = 1.0f - share;
        }
        matrix[2] = current.x;
        matrix[5] = current.y + offset * Math.max(0.0f, Math.min(1.0f, share));
        return matrix;
    }

    private void spring(float velocity) {
        startOffset = offset;
        startVelocity = velocity;
        startTime = SystemClock.uptimeMillis();
    }
}
