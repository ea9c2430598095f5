/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), a vendor SDK that no package registry
 * serves: an image to share. ShareAction's stand-in shares text only, so the image is not kept.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    public UMImage(Context context, Bitmap bitmap) {
    }
}
