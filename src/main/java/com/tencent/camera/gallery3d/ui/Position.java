/*
 * Holds one item's x, y, z, theta and alpha, with alpha starting at 1, and copies or blends them
 * linearly.
 */
package com.tencent.camera.gallery3d.ui;

public class Position {
    public float x;
    public float y;
    public float z;
    public float theta;
    public float alpha = 1.0f;

    public void set(Position other) {
        x = other.x;
        y = other.y;
        z = other.z;
        theta = other.theta;
        alpha = other.alpha;
    }

    /**
     * Output may be the same object as source or target.
     */
    public static void interpolate(Position source, Position target, Position output, float progress) {
        // Each field blends linearly: progress 0 gives source and 1 gives target; x from 0 to 100
        // at 0.25 gives 25. Each line reads its inputs before writing, so aliasing is allowed.
        output.x = source.x + (target.x - source.x) * progress;
        output.y = source.y + (target.y - source.y) * progress;
        output.z = source.z + (target.z - source.z) * progress;
        output.theta = source.theta + (target.theta - source.theta) * progress;
        output.alpha = source.alpha + (target.alpha - source.alpha) * progress;
    }
}
