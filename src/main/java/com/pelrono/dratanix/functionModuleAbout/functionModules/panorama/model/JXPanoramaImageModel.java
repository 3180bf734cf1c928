/*
 * Holds one panorama image file together with an optional rectangle, which may be null, that
 * belongs to that image.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.panorama.model;

import android.graphics.Rect;

import androidx.annotation.Nullable;

import java.io.File;

public class JXPanoramaImageModel {
    public File imageFile;

    @Nullable
    public Rect notAllowFeatureRect;
}
