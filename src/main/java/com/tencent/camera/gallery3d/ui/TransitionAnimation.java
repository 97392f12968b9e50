package com.tencent.camera.gallery3d.ui;

/**
 * Progress from 0 to 1 over a fixed time, counted from the first calculate after start.
 */
public class TransitionAnimation {
    private static final int DURATION = 300;
    float progress;
    private long startTime;

    public void start() {
        startTime = -1;
        progress = 0.0f;
    }

    /**
     * Returns true while the transition still runs.
     */
    public boolean calculate(long now) {
        if (startTime < 0) {
            startTime = now;
        }
        progress = Math.min(1.0f, (now - startTime) / (float) DURATION);
        return progress < 1.0f;
    }
}
