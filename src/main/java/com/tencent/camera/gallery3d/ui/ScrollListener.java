/*
 * A callback given a scroll position together with its limit.
 */
package com.tencent.camera.gallery3d.ui;

public interface ScrollListener {
    void onScrollPositionChanged(int position, int limit);
}
