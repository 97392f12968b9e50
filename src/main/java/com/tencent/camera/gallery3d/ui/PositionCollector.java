/*
 * Gathers positions keyed by item identity; clear empties them.
 */
package com.tencent.camera.gallery3d.ui;

public interface PositionCollector {
    void clear();

    void put(Long identity, Position position);
}
