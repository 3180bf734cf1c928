package com.pelrono.dratanix.module.panorama.model;

import android.graphics.Rect;

import c.p0_2;

import java.io.File;

public class JXPanoramaImageModel {

    public File imageFile;//主图片
    @p0_2
    public Rect notAllowFeatureRect;
}
