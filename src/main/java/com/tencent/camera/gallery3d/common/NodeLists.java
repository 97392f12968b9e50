/*
 * Returns a new, empty NodeList on each call.
 */
package com.tencent.camera.gallery3d.common;

public class NodeLists {
    public static NodeList create() {
        return new NodeList();
    }
}
