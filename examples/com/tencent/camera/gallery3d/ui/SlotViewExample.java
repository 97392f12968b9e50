/*
 * Renders one frame of a SlotView off screen and saves it as a PNG. main puts the output path in a
 * system property and runs the Host test through JUnit. Its Robolectric runner, in native graphics
 * mode, lets Bitmap and Canvas produce real pixels. Host lays the view out under a 40 px bar, adds
 * one Tile at each slot rectangle, scrolls, and renders through a GLCanvas that wraps the bitmap's
 * Canvas. It then compresses the bitmap to the file. The process exits with 0 only if the test
 * passed.
 */
package com.tencent.camera.gallery3d.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Hosts a SlotView: lays it out below a 40 px bar, fills it with coloured tiles, renders one
 * frame and writes it as a PNG. Usage: SlotViewExample OUT.png
 */
public class SlotViewExample {
    public static void main(String[] args) {
        // Robolectric reloads classes in its sandbox, so the arguments travel as properties.
        System.setProperty("example.out", args[0]);
        Result result = JUnitCore.runClasses(Host.class);
        // Each failure's stack trace is printed before the one-line summary.
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.out.println(result.wasSuccessful() ? "wrote " + args[0] : "failed");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * A tile in a colour picked from its number.
     */
    static class Tile extends DisplayItem {
        private final int id;

        Tile(int id) {
            this.id = id;
        }

        @Override
        public long getIdentity() {
            return id;
        }

        @Override
        public int render(GLCanvas canvas, int pass) {
            // The hue is id * 37 mod 360, at fixed saturation and value, so neighbouring tiles
            // differ in colour; tile 3 gets hue 111.
            canvas.fillRect(0, 0, boxWidth, boxHeight, Color.HSVToColor(new float[] {id * 37 % 360, 0.5f, 0.9f}));
            // This is a 6 px strip along the bottom, (id % 10 + 1) tenths of the box wide; tile 3
            // fills four tenths and tile 9 the full width.
            canvas.fillRect(0, boxHeight - 6, boxWidth * (id % 10 + 1) / 10f, 6, Color.DKGRAY);
            // No flags are returned, so the tile asks for neither another pass nor another frame.
            return 0;
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {
        @Test
        public void renderFrame() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            int width = 360;
            int height = 480;
            int bar = 40;
            SlotView view = new SlotView(context, 0);
            view.setScrollCallback((position, limit) -> System.out.println("scroll " + position + " of " + limit));
            // The view is 360 x 480 and starts 40 px down, below the bar.
            view.layout(0, bar, width, bar + height);
            int count = 30;
            view.selectSlot(count);
            for (int i = 0; i < count; i++) {
                Rect rect = view.getSlotRect(i);
                Position position = new Position();
                // The same Position object is passed twice, set to the top-left of the slot's
                // rectangle.
                position.x = rect.left;
                position.y = rect.top;
                view.addSlot(position, position, new Tile(i));
            }
            view.scrollTo(60);
            // The bitmap is tall enough for the bar plus the view: 360 x 520.
            Bitmap bitmap = Bitmap.createBitmap(width, bar + height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A new ARGB_8888 bitmap starts transparent, so it is painted white first.
            canvas.drawColor(Color.WHITE);
            view.render(new GLCanvas(canvas));
            // A default Paint fills in solid black, and because it is drawn last the bar covers
            // anything rendered in the top 40 px.
            canvas.drawRect(0, 0, width, bar, new Paint());
            try (FileOutputStream out = new FileOutputStream(System.getProperty("example.out"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
