package com.tencent.camera.gallery3d.ui;

public interface SlotLayoutListener {
    /**
     * Slots from start (inclusive) to end (exclusive) are now at least partly in view.
     */
    void onVisibleRangeChanged(int start, int end);
}
