/*
 * A single-method callback for a refresh, with no arguments.
 */
package com.tencent.camera.gallery3d.ui;

public interface PullRefreshListener {
    void onRefresh();
}
