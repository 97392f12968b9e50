/*
 * Robolectric tests of SlotView touch handling through Host. They check that a drag scrolls by the
 * finger's travel and that a fast release keeps scrolling. They also check that hitting either end
 * of the content draws tiles displaced from their resting place before they settle back. bounce()
 * renders 16 ms frames until the scroll stops and returns a tile's resting y with its drawn y, so
 * a test can measure the displacement. The last test checks when the scroll thumb appears and
 * fades, and that dragging it moves the content.
 */
package com.tencent.camera.gallery3d.ui;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import com.beauti.unngfse.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchTest {
    /** Renders until the scroll stops moving; returns the tile's place and its drawn y after. */
    private static float[] bounce(Host h, int tile) {
        // MIN_VALUE cannot equal a real scroll, so the loop renders at least one frame.
        int last = Integer.MIN_VALUE;
        while (h.view.getScrollY() != last) {
            last = h.view.getScrollY();
            Host.idle(16);
            h.frame();
        }
        // The resting place uses the final scroll; comparing it with the last drawn y shows how
        // far the edge effect still displaces the tile.
        float place = Host.TOP + h.view.getSlotRect(tile).top - last;
        return new float[] {place, h.tiles.get(tile).last()[2]};
    }

    @Test
    public void dragScrollsFlingGoesOnAndTheBottomEdgeBounces() {
        Host h = new Host(0, 40);
        // A 100 px upward drag, from 400 to 300, scrolls the content down by 100.
        h.drag(400, 350, 300);
        h.frame();
        assertEquals(100, h.view.getScrollY());
        // Releasing with no movement since the last drag starts no fling, so the scroll stays at
        // 100.
        h.release(300);
        h.frame();
        assertEquals(100, h.view.getScrollY());
        h.drag(400, 350, 300, 250);
        h.touch(ACTION_UP, 100, 250);
        h.frame();
        // A frame after the lift still reports the view dirty, so it keeps asking for frames while
        // the fling continues past the dragged 150 px.
        assertTrue(h.view.isDirty());
        Host.idle(16);
        h.frame();
        assertTrue(h.view.getScrollY() > 250);
        float[] bounce = bounce(h, 20);
        assertEquals(494, h.view.getScrollY());
        // The fling stops at the 494 limit, and tile 20 is drawn more than 10 px above its resting
        // place. After a second of idling it is back there exactly.
        assertTrue(bounce[1] < bounce[0] - 10);
        Host.idle(1000);
        h.frame();
        assertEquals(bounce[0], h.tiles.get(20).last()[2], 0);
    }

    @Test
    public void flingToTheTopPushesSlotsDown() {
        Host h = new Host(0, 40);
        // From 300, a 150 px downward fling runs into the top. Tile 16 is then drawn more than 10
        // px below its place.
        h.view.scrollTo(300);
        h.drag(100, 150, 200, 250);
        h.touch(ACTION_UP, 100, 250);
        float[] bounce = bounce(h, 16);
        assertEquals(0, h.view.getScrollY());
        assertTrue(bounce[1] > bounce[0] + 10);
    }

    @Test
    public void thumbShowsWhileTouchedSlidesOutAndDragsTheContent() {
        // 12 rows: 1192 px of content, limit 692. The thumb is 6 px wide plus a 4 px margin.
        Host h = new Host(0, 48);
        // Idling first lets any thumb from setup fade, so the first assertion sees none.
        Host.idle(2000);
        h.frame();
        assertNull(h.find(R.drawable.mscrollerbar));
        h.touch(ACTION_DOWN, 100, 300);
        h.frame();
        Host.Drawn thumb = h.find(R.drawable.mscrollerbar);
        // With 6 px of thumb and a 4 px margin, the thumb's left edge is W - 10. At scroll 0 it
        // starts at the top of the track.
        assertEquals(Host.W - 10, thumb.x, 0);
        assertEquals(Host.TOP, thumb.y, 0);
        h.touch(ACTION_UP, 100, 300);
        // 1650 ms after the lift the thumb is halfway out at W - 5. By 200 ms later it is gone.
        Host.idle(1650);
        h.frame();
        assertEquals(Host.W - 5, h.find(R.drawable.mscrollerbar).x, 0);
        Host.idle(200);
        h.frame();
        assertNull(h.find(R.drawable.mscrollerbar));

        // A tap brings the thumb back. The next press lands on it, 20 px down the track, and moves
        // 50 px.
        h.touch(ACTION_DOWN, 100, 300);
        h.touch(ACTION_UP, 100, 300);
        h.frame();
        h.touch(ACTION_DOWN, 397, Host.TOP + 20);
        h.touch(ACTION_MOVE, 397, Host.TOP + 70);
        h.frame();
        // 50 px of track is 50 * 692 / (500 - 2 - 4) px of content.
        assertEquals(70, h.view.getScrollY());
    }
}
