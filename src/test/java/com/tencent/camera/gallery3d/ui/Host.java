/*
 * Lays out a SlotView of W x H placed TOP pixels down. It can fill the view with Tile items placed
 * at each slot's rect. Each frame renders into a bitmap-backed GLCanvas whose drawTexture logs the
 * texture, its screen position, its x scale and its width. The touch helpers build MotionEvents
 * that share one down time, and they advance Robolectric's main looper between events so the view
 * sees time pass. Scroll callbacks are logged as "position/limit".
 */
package com.tencent.camera.gallery3d.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Drives a SlotView as its host would and records what each frame draws. */
class Host {
    static final int W = 400, H = 500, TOP = 50;
    final Context context = RuntimeEnvironment.getApplication();
    final SlotView view;
    final List<String> scrolls = new ArrayList<>();
    final List<Drawn> drawn = new ArrayList<>();
    final List<Tile> tiles = new ArrayList<>();
    Canvas canvas;
    private long downTime;

    /**
     * Screen position of a texture's origin after the canvas matrix, the matrix's x scale and the
     * width passed in.
     */
    static class Drawn {
        Texture texture;
        float x, y, scaleX;
        int w;
    }

    /**
     * Logs the pass and canvas translation of each render, and asks for another pass (returns 1)
     * while pass is below passes.
     */
    class Tile extends DisplayItem {
        final int id;
        int passes;
        final List<float[]> seen = new ArrayList<>();

        Tile(int id) {
            this.id = id;
        }

        @Override
        public long getIdentity() {
            return id;
        }

        @Override
        public int render(GLCanvas c, int pass) {
            float[] m = new float[9];
            // m[2] and m[5] are the x and y translation of the current frame's canvas.
            canvas.getMatrix().getValues(m);
            seen.add(new float[] {pass, m[2], m[5]});
            c.fillRect(0, 0, boxWidth, boxHeight, 0xff3366cc);
            // With passes 2, passes 0 and 1 return 1 and pass 2 returns 0.
            return pass < passes ? 1 : 0;
        }

        float[] last() {
            return seen.get(seen.size() - 1);
        }
    }

    Host(int mode, int slots) {
        view = new SlotView(context, mode);
        view.setScrollCallback((p, limit) -> scrolls.add(p + "/" + limit));
        // The view starts at y 50, so recorded y values include that offset.
        view.layout(0, TOP, W, TOP + H);
        view.selectSlot(slots);
        for (int i = 0; i < slots; i++) {
            Rect r = view.getSlotRect(i);
            Position p = new Position();
            p.x = r.left;
            p.y = r.top;
            Tile tile = new Tile(i);
            tiles.add(tile);
            // Each tile is placed at its slot rect's top-left corner, passed as both positions.
            view.addSlot(p, p, tile);
        }
    }

    void frame() {
        drawn.clear();
        // The bitmap is TOP + H high so it holds the view at its laid-out offset.
        canvas = new Canvas(Bitmap.createBitmap(W, TOP + H, Bitmap.Config.ARGB_8888));
        view.render(new GLCanvas(canvas) {
            @Override
            public void drawTexture(Texture t, int x, int y, int w, int h) {
                Matrix m = canvas.getMatrix();
                float[] v = new float[9];
                m.getValues(v);
                Drawn d = new Drawn();
                d.texture = t;
                // Applies the matrix's affine part to (x, y); for example, a translation of (10,
                // 50) at scale 1 maps (0, 0) to (10, 50).
                d.x = v[0] * x + v[1] * y + v[2];
                d.y = v[3] * x + v[4] * y + v[5];
                d.scaleX = v[0];
                d.w = w;
                drawn.add(d);
                // Still draws, so the bitmap gets its pixels too.
                super.drawTexture(t, x, y, w, h);
            }
        });
    }

    void frames(int count, long ms) {
        for (int i = 0; i < count; i++) {
            frame();
            // Advancing the looper ms after each frame lets timed work move on between frames.
            idle(ms);
        }
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            // The down time is kept, so the later MOVE and UP events belong to the same gesture.
            downTime = now;
        }
        MotionEvent e = MotionEvent.obtain(downTime, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A vertical drag through ys, 20 ms a step. */
    void drag(float... ys) {
        touch(MotionEvent.ACTION_DOWN, 100, ys[0]);
        for (int i = 1; i < ys.length; i++) {
            // Steps 20 ms apart give a speed; for example, 100 px per step is 5 px per ms.
            idle(20);
            touch(MotionEvent.ACTION_MOVE, 100, ys[i]);
        }
    }

    /** Holds the finger still long enough for no fling, then lifts it. */
    void release(float y) {
        // Five still moves 50 ms apart give 250 ms without motion before the lift.
        for (int i = 0; i < 5; i++) {
            idle(50);
            touch(MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(MotionEvent.ACTION_UP, 100, y);
    }

    Drawn find(int drawable) {
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), drawable);
        for (Drawn d : drawn) {
            // Matches pixels against the freshly decoded resource, only among ResourceTextures,
            // and returns the first match.
            if (d.texture instanceof ResourceTexture && d.texture.bitmap.sameAs(b)) {
                return d;
            }
        }
        return null;
    }

    /** The width a text of this string gets in a frame. */
    int textWidth(int string, int dimen) {
        // Builds a texture from the string, sized by the dimen in pixels, to get its width.
        return StringTexture.newInstance(context.getString(string), context.getResources().getDimensionPixelSize(dimen), 0).getWidth();
    }

    List<Integer> textWidths() {
        List<Integer> widths = new ArrayList<>();
        for (Drawn d : drawn) {
            if (d.texture instanceof StringTexture) {
                // Takes the width passed to drawTexture, which is what the frame laid out.
                widths.add(d.w);
            }
        }
        return widths;
    }
}
