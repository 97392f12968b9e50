package com.tencent.camera.gallery3d.ui;

import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * A view drawn on a GLCanvas. The host lays it out, renders it, passes touches to it, and renders
 * again while isDirty() reports that a frame was asked for.
 */
public abstract class GLView {
    protected int scrollX;
    protected int scrollY;
    private final Rect bounds = new Rect();
    private final ArrayList<GLView> children = new ArrayList<>();
    private GLView parent;
    private boolean dirty;

    public int getWidth() {
        return bounds.width();
    }

    public int getHeight() {
        return bounds.height();
    }

    public void invalidate() {
        dirty = true;
        if (parent != null) {
            parent.invalidate();
        }
    }

    public boolean isDirty() {
        return dirty;
    }

    public void addView(GLView child) {
        child.parent = this;
        children.add(child);
    }

    public void layout(int left, int top, int right, int bottom) {
        boolean changeSize = right - left != bounds.width() || bottom - top != bounds.height();
        bounds.set(left, top, right, bottom);
        onLayout(changeSize, left, top, right, bottom);
    }

    /**
     * Draws the view at its place in the parent.
     */
    public void render(GLCanvas canvas) {
        dirty = false;
        canvas.save(-1);
        canvas.translate(bounds.left, bounds.top, 0.0f);
        onRender(canvas);
        canvas.restore();
    }

    /**
     * Takes an event in the parent's coordinates and hands it on in the view's own.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        event.offsetLocation(-bounds.left, -bounds.top);
        boolean handled = onTouchEvent(event);
        event.offsetLocation(bounds.left, bounds.top);
        return handled;
    }

    protected abstract void onLayout(boolean changeSize, int left, int top, int right, int bottom);

    protected void onRender(GLCanvas canvas) {
        for (GLView child : children) {
            child.render(canvas);
        }
    }

    protected abstract boolean onTouchEvent(MotionEvent event);
}
