/*
 * A Texture whose bitmap is decoded once, at construction, from an image resource.
 */
package com.tencent.camera.gallery3d.ui;

import android.content.Context;
import android.graphics.BitmapFactory;

public class ResourceTexture extends Texture {
    public ResourceTexture(Context context, int resId) {
        super(BitmapFactory.decodeResource(context.getResources(), resId));
    }
}
