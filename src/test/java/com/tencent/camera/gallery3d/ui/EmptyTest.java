/*
 * Renders a SlotView with Robolectric's native graphics and checks its empty state. Mode 0 shows
 * the empty icon and one middle-size text. Mode 4 shows no icon, a title and five small tip lines.
 * Texts are compared by the widths recorded in drawTexture, in drawing order.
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
public class EmptyTest {
    @Test
    public void emptyListShowsIconAndText() {
        Host h = new Host(0, 0);
        h.frame();
        // Before showEmptyState, an empty view draws nothing.
        assertTrue(h.drawn.isEmpty());
        h.view.showEmptyState();
        h.frame();
        assertNotNull(h.find(R.drawable.ic_gallery_empty2));
        // Comparing these widths with widths of freshly built textures checks the string, the text
        // size and the order of the lines together.
        assertEquals(Arrays.asList(h.textWidth(R.string.no_photo, R.dimen.default_middle_textsize)), h.textWidths());
    }

    @Test
    public void cloudModeShowsTitleAndFiveTips() {
        Host h = new Host(4, 0);
        h.view.showEmptyState();
        h.frame();
        assertNull(h.find(R.drawable.ic_gallery_empty2));
        int small = R.dimen.default_small_textsize;
        assertEquals(Arrays.asList(h.textWidth(R.string.cloud_no_photo, R.dimen.default_middle_textsize),
                h.textWidth(R.string.cloud_no_photo_tips_1, small), h.textWidth(R.string.cloud_no_photo_tips_2, small),
                h.textWidth(R.string.cloud_no_photo_tips_3, small), h.textWidth(R.string.cloud_no_photo_tips_4, small),
                h.textWidth(R.string.cloud_no_photo_tips_5, small)), h.textWidths());
    }
}
