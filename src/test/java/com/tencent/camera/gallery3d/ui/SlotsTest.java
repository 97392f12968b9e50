/*
 * Robolectric tests of SlotView layout, scrolling and drawing through Host. They cover slot
 * rectangles, clamping of the scroll with each change logged in h.scrolls as "scroll/limit", and
 * the extra draw passes a tile asks for. They also cover removal of slots from drawing, and a
 * position transform that starts tiles at a provider's position and moves them home over later
 * frames.
 */
package com.tencent.camera.gallery3d.ui;

import static org.junit.Assert.*;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlotsTest {
    @Test
    public void drawsSlotsLessScrollWithExtraPassesAndRemovesThem() {
        Host h = new Host(0, 40);
        // With a scroll of 30, a slot is drawn at Host.TOP + rect.top - 30.
        h.view.scrollTo(30);
        Host.Tile tile = h.tiles.get(5);
        // Two extra passes mean three draws in one frame. Each draw records {pass, x, y}, with
        // pass counting 0, 1, 2.
        tile.passes = 2;
        h.frame();
        Rect r = h.view.getSlotRect(5);
        assertEquals(3, tile.seen.size());
        for (int pass = 0; pass < 3; pass++) {
            assertArrayEquals(new float[] {pass, r.left, Host.TOP + r.top - 30}, tile.seen.get(pass), 0);
        }
        // Removed tiles are not drawn again: tile 5 keeps its 3 records and tile 39 its single
        // one. Neighbours 4, 6 and 38 still get drawn a second time.
        h.view.removeSlot(tile);
        h.view.removeSlot(h.tiles.get(39));
        h.frame();
        assertEquals(3, tile.seen.size());
        assertEquals(1, h.tiles.get(39).seen.size());
        assertEquals(2, h.tiles.get(4).seen.size());
        assertEquals(2, h.tiles.get(6).seen.size());
        assertEquals(2, h.tiles.get(38).seen.size());
    }

    @Test
    public void scrollsWithinLimitAndTellsTheCallback() {
        // 40 slots of 95 px with 4 px gaps: 10 rows, 994 px of content, limit 494.
        Host h = new Host(0, 40);
        // Four columns of 95 px plus 4 px gaps: slot 5 is row 1, column 1, so left = top = 4 + 99
        // = 103 and right = bottom = 198.
        assertEquals(new Rect(103, 103, 198, 198), h.view.getSlotRect(5));
        // Negative scrolls clamp to 0 and large ones clamp to the limit, 994 - 500 = 494. Each
        // clamp is still reported to the callback.
        h.view.scrollTo(-20);
        assertEquals(0, h.view.getScrollY());
        h.view.scrollTo(10000);
        assertEquals(494, h.view.getScrollY());
        h.view.scrollToCenter(20);
        // Slot 20 is row 5, from 499 to 594. Centring it in 500 px gives (499 + 594 - 500) / 2 =
        // 296.
        assertEquals((499 + 594 - 500) / 2, h.view.getScrollY());
        h.view.scrollToSlotVisible(0);
        // Slot 0's top at 4 is above the view, so the scroll moves just enough to show it. Slot
        // 39's bottom at 990 then gives 990 - 500.
        assertEquals(4, h.view.getScrollY());
        h.view.scrollToSlotVisible(39);
        assertEquals(990 - 500, h.view.getScrollY());
        // At scroll 490, row 4 (395 to 494) is still partly visible, so the first visible slot is
        // 16 and the end is 40.
        assertEquals(16, h.view.getScrollStart());
        assertEquals(40, h.view.getScrollEnd());
        // Only the first call for slot 48 returns true. Each call still adds a callback entry with
        // limit 692, which is the limit of a 12-row, 48-slot layout (1192 - 500), while the scroll
        // stays 490.
        assertTrue(h.view.selectSlot(48));
        assertFalse(h.view.selectSlot(48));
        assertEquals(Arrays.asList("0/494", "494/494", "296/494", "4/494", "490/494", "490/692", "490/692"), h.scrolls);
    }

    @Test
    public void slotsMoveFromTheProvidersPositionsToTheirOwn() {
        Host h = new Host(0, 40);
        h.view.scrollTo(30);
        // The transform copies the target before moving it 200 px down, so the slot's own position
        // is left untouched.
        h.view.setTransform((id, target) -> {
            Position p = new Position();
            p.set(target);
            p.y += 200;
            return p;
        });
        Host.Tile tile = h.tiles.get(5);
        float own = Host.TOP + h.view.getSlotRect(5).top - 30;
        h.frame();
        // last()[2] is the y of the tile's latest draw. It starts the full 200 px off, is halfway
        // after 150 ms and is home by 350 ms.
        assertEquals(own + 200, tile.last()[2], 0.01);
        Host.idle(150);
        h.frame();
        assertEquals(own + 100, tile.last()[2], 0.01);
        Host.idle(200);
        h.frame();
        assertEquals(own, tile.last()[2], 0.01);

        Map<Long, Float> ys = new HashMap<>();
        // forEachSlot reports all 40 slots, not just the visible ones. Its y is the slot top less
        // the scroll, without Host.TOP.
        h.view.forEachSlot(new PositionCollector() {
            @Override
            public void clear() {
                ys.clear();
            }

            @Override
            public void put(Long identity, Position position) {
                ys.put(identity, position.y);
            }
        });
        assertEquals(40, ys.size());
        assertEquals(h.view.getSlotRect(5).top - 30, ys.get(5L), 0);
    }
}
