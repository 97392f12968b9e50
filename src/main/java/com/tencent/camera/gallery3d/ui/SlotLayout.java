/*
 * Computes slot rectangles, content height, scroll limit and the visible index range for a
 * vertical grid of square slots. setSize, setSlotCount and setScrollPosition each store their
 * input and call update. update recomputes contentHeight and the visible range. When the range
 * moves, it invalidates the owning SlotView and tells the listener. Call setSize first; until then
 * slotSize is 0.
 */
package com.tencent.camera.gallery3d.ui;

import android.graphics.Rect;

import com.tencent.camera.gallery3d.common.DisplayUtils;

/**
 * Square slots in rows of COLUMNS, scrolled vertically. Lengths are in pixels of content space.
 */
public class SlotLayout {
    private static final int COLUMNS = 4;
    final int slotGap = DisplayUtils.dpToPixel(4);
    final int paddingTop = DisplayUtils.dpToPixel(4);
    int viewHeight;
    int contentHeight;
    int scrollPosition;
    int slotCount;
    private int slotSize;
    private int visibleStart;
    private int visibleEnd;
    private final SlotView view;
    private SlotLayoutListener listener;

    SlotLayout(SlotView view) {
        this.view = view;
    }

    boolean isHorizontal() {
        return false;
    }

    void setListener(SlotLayoutListener listener) {
        this.listener = listener;
    }

    void setSize(int width, int height) {
        // Four columns share the width with a gap before each column and after the last: a width
        // of 360 with a 4 px gap gives 356 / 4 - 4 = 85.
        slotSize = (width - slotGap) / COLUMNS - slotGap;
        viewHeight = height;
        update();
    }

    /**
     * Returns whether the count changed.
     */
    boolean setSlotCount(int count) {
        if (count == slotCount) {
            return false;
        }
        slotCount = count;
        update();
        return true;
    }

    void setScrollPosition(int position) {
        scrollPosition = position;
        update();
    }

    int getScrollLimit() {
        // This is 0 when the content fits in the view, so it is never negative.
        return Math.max(0, contentHeight - viewHeight);
    }

    Rect getSlotRect(int index) {
        int x = slotGap + index % COLUMNS * (slotSize + slotGap);
        int y = paddingTop + index / COLUMNS * (slotSize + slotGap);
        return new Rect(x, y, x + slotSize, y + slotSize);
    }

    int getSlotWidth() {
        return slotSize;
    }

    int getSlotHeight() {
        return slotSize;
    }

    int getVisibleStart() {
        return visibleStart;
    }

    int getVisibleEnd() {
        return visibleEnd;
    }

    /**
     * The bottom edge of the last row.
     */
    int getSlotsBottom() {
        return contentHeight - slotGap;
    }

    private void update() {
        int pitch = slotSize + slotGap;
        // Row count is rounded up: 30 slots make 8 rows, so with a pitch of 89 and 4 px top
        // padding the content is 716 high.
        contentHeight = paddingTop + (slotCount + COLUMNS - 1) / COLUMNS * pitch;
        int firstRow = Math.max(0, (scrollPosition - paddingTop) / pitch);
        // The end row is exclusive and rounded up. Scroll 60 and height 480 give 624 / 89 = 7, so
        // slots 0 to 27 are visible.
        int endRow = (scrollPosition + viewHeight - paddingTop + pitch - 1) / pitch;
        int start = Math.min(slotCount, firstRow * COLUMNS);
        // It is clamped to slotCount and never below start, so an empty grid yields the range 0 to
        // 0.
        int end = Math.max(start, Math.min(slotCount, endRow * COLUMNS));
        if (start != visibleStart || end != visibleEnd) {
            visibleStart = start;
            visibleEnd = end;
            // Newly shown slots need a frame.
            view.invalidate();
            if (listener != null) {
                listener.onVisibleRangeChanged(start, end);
            }
        }
    }
}
