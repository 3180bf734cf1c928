/*
 * Stand-in for com.donkingliang.imageselector (ImageSelector 2.x, not served by a registry): the
 * request settings the app sets before opening the picker.
 */
package com.donkingliang.imageselector.entry;

import java.io.Serializable;

public class RequestConfig implements Serializable {
    public boolean isCrop = false;
    public boolean useCamera = true;
    public boolean isSingle = false;
    public boolean canPreview = true;
    public float cropRatio = 1.0f;
    public int requestCode;
}
