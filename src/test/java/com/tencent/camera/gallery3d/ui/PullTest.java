/*
 * Robolectric tests of SlotView's pull-to-refresh, driven through Host. Each test drags through a
 * list of y positions, renders a frame and then checks the scroll, the drawn drawables and the
 * text widths. Release and further frames then check whether the view springs back or holds for a
 * refresh. pull() builds the usual pulling view and counts listener calls in refreshes, which
 * starts at zero for each test because JUnit builds a new instance per test method.
 */
package com.tencent.camera.gallery3d.ui;

import static org.junit.Assert.*;

import com.beauti.unngfse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PullTest {
    /**
     * Incremented once per overScrollListener call, so it counts the refreshes the view asked for.
     */
    private int refreshes;

    /** Two slot heights are 90 px. */
    private Host pull(float... ys) {
        Host h = new Host(0, 40);
        h.view.pullEnabled = true;
        h.view.overScrollListener = () -> refreshes++;
        // The drag only moves the view; the scroll and drawn state are read after the frame that
        // follows.
        h.drag(ys);
        h.frame();
        return h;
    }

    /**
     * Matches by measured width, not by content: true when some drawn text is as wide as the
     * string rendered at the default middle text size.
     */
    private boolean showsText(Host h, int string) {
        return h.textWidths().contains(h.textWidth(string, R.dimen.default_middle_textsize));
    }

    @Test
    public void pullPastTwoSlotsTurnsTheArrowAndRefreshesOnRelease() {
        Host h = pull(100, 150, 220);
        // The finger went from y 100 to 220, so the content follows 120 px down and the scroll is
        // -120.
        assertEquals(-120, h.view.getScrollY());
        assertTrue(showsText(h, R.string.refresh_leave));
        // The arrow has not turned yet in the first frame. It needs time (400 ms here) and another
        // frame to reach scaleX -1.
        assertEquals(1, h.find(R.drawable.refresh_icon_down).scaleX, 0.001);
        Host.idle(400);
        h.frame();
        assertEquals(-1, h.find(R.drawable.refresh_icon_down).scaleX, 0.001);
        // Releasing at the last dragged y adds no movement. The refresh fires once, on release,
        // and pullState becomes 2.
        h.release(220);
        assertEquals(1, refreshes);
        assertEquals(2, h.view.pullState);
        h.frames(10, 60);
        h.frame();
        // While refreshing, the header settles one slot height above the top rather than at 0,
        // with the refresh_now text.
        assertEquals(-SlotView.slotSize, h.view.getScrollY());
        assertTrue(showsText(h, R.string.refresh_now));
    }

    @Test
    public void shorterPullSpringsBack() {
        // The pull went past 120 and came back to 180, so the scroll is -80. Only where the finger
        // is on release decides whether a refresh happens.
        Host h = pull(100, 150, 220, 180);
        assertEquals(-80, h.view.getScrollY());
        assertTrue(showsText(h, R.string.refresh_pull));
        h.release(180);
        h.frames(10, 60);
        h.frame();
        assertEquals(0, h.view.getScrollY());
        assertEquals(0, refreshes);
        // After a spring-back with no refresh, pullState reads 1.
        assertEquals(1, h.view.pullState);

        // a pull that never passed two slot heights springs back too
        h.drag(100, 160);
        h.frame();
        assertEquals(-60, h.view.getScrollY());
        h.release(160);
        h.frames(10, 60);
        h.frame();
        assertEquals(0, h.view.getScrollY());
        assertEquals(0, refreshes);
        assertEquals(1, h.view.pullState);
    }

    private static void assertDrawn(Host h, int... drawables) {
        for (int drawable : drawables) {
            assertNotNull(h.find(drawable));
        }
    }

    @Test
    public void headerAboveTheTopShowsTabsPressedByPullState() {
        Host h = new Host(0, 40);
        h.view.pullEnabled = true;
        h.view.setShowHeader(true);
        h.drag(100, 150, 170);
        h.frame();
        // 170 - 100 gives a 70 px pull, which uncovers 70 px above the first row.
        assertEquals(-70, h.view.getScrollY());
        // The header sits in the uncovered strip, above the content's shifted top edge.
        assertTrue(h.find(R.drawable.left_tab2_pressed).y < Host.TOP + 70);
        assertDrawn(h, R.drawable.icon_time_pressed, R.drawable.right_tab2_normal, R.drawable.icon_all_normal);
        int middle = R.dimen.default_middle_textsize;
        // The list must equal exactly these two widths, in this order. So only the time and name
        // tab labels are drawn, with no refresh text.
        assertEquals(Arrays.asList(h.textWidth(R.string.other_foler_time, middle), h.textWidth(R.string.other_foler_name, middle)), h.textWidths());
        // setPullState(2) swaps the pressed tab: the left tab and time icon turn normal, and the
        // right tab and all icon turn pressed.
        h.view.setPullState(2);
        h.frame();
        assertNull(h.find(R.drawable.left_tab2_pressed));
        assertDrawn(h, R.drawable.left_tab2_normal, R.drawable.icon_time_normal, R.drawable.right_tab2_pressed, R.drawable.icon_all_pressed);
    }
}
