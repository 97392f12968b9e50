package com.tencent.camera.gallery3d.ui;

import com.tencent.camera.gallery3d.common.NodeList;

/**
 * A slot in SlotView's list: the item, where it is drawn (target) and its resting place (base),
 * both in content coordinates.
 */
public class ItemEntry extends NodeList.Node {
    public final DisplayItem item;
    public final Position target;
    public final Position base;

    public ItemEntry(DisplayItem item, Position target, Position base) {
        this.item = item;
        this.target = target;
        this.base = base;
    }
}
