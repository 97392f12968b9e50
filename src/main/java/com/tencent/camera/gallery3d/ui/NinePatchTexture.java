package com.tencent.camera.gallery3d.ui;

import android.content.Context;

/**
 * The images are plain pictures, so the whole image is stretched to the drawn size.
 */
public class NinePatchTexture extends ResourceTexture {
    public NinePatchTexture(Context context, int resId) {
        super(context, resId);
    }
}
