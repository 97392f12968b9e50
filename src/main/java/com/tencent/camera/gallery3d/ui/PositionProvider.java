package com.tencent.camera.gallery3d.ui;

public interface PositionProvider {
    /**
     * Returns where the item starts its transition, in view coordinates. target is the item's own
     * position in view coordinates and may be changed and returned.
     */
    Position getPosition(long identity, Position target);
}
