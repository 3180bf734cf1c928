/*
 * Stand-in for com.donkingliang.imageselector (ImageSelector 2.x, not served by a registry): the builder
 * opens the stand-in picker screen, which answers with the "select_result" path list.
 */
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.donkingliang.imageselector.entry.RequestConfig;

public class ImageSelector {
    public static final String SELECT_RESULT = "select_result";
    public static final String KEY_CONFIG = "key_config";

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    public static class ImageSelectorBuilder {
        public RequestConfig config = new RequestConfig();

        public void start(Activity activity, int requestCode) {
            config.requestCode = requestCode;
            activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class).putExtra(KEY_CONFIG, config), requestCode);
        }
    }
}
