/*
 * Callbacks for user interaction and for the end of an animation.
 */
package com.tencent.camera.gallery3d.ui;

public interface SlotViewListener {
    void onUserInteraction();

    void onAnimationEnd();
}
