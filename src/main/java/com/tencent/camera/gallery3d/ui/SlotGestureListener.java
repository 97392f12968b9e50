package com.tencent.camera.gallery3d.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns drags and flings seen by SlotView's GestureDetector into scrolling.
 */
class SlotGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final SlotView view;

    SlotGestureListener(SlotView view) {
        this.view = view;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        ScrollHelper scroller = view.scrollController;
        // With pull enabled a drag may go up to three slot heights above the top.
        int min = view.pullEnabled ? -3 * SlotView.slotSize : 0;
        int delta = scroller.startScroll(Math.round(distanceY), min, view.layout.getScrollLimit());
        int position = scroller.getPosition();
        if (position < 0) {
            // SlotView decides on release from the deepest point of the pull.
            view.animScrollPos = Math.min(view.animScrollPos, position);
        } else if (view.scrollMode == 0 && delta != 0) {
            view.flingScroller.onScroll(delta);
        }
        view.invalidate();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A finger moving down scrolls back toward 0.
        view.scrollController.fling(Math.round(-velocityY), 0, view.layout.getScrollLimit());
        view.invalidate();
        return true;
    }
}
