/*
 * Holds one panorama image file together with an optional rectangle that may be null.
 */
package com.pelrono.dratanix.module.panorama.model;

import android.graphics.Rect;

import androidx.annotation.Nullable;

import java.io.File;

public class JXPanoramaImageModel {

    public File imageFile;//主图片
    @Nullable
    public Rect notAllowFeatureRect;
}
