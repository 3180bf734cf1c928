/*
 * Stand-in for com.donkingliang.imageselector's picker screen (ImageSelector 2.x, not served by a
 * registry). It shows no grid: it answers with the newest image of the phone's media store as the
 * "select_result" list, or cancels when there is none.
 */
package com.donkingliang.imageselector;

import android.app.Activity;
import android.database.Cursor;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.donkingliang.imageselector.utils.ImageSelector;

import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = null;
        // The intent's request settings (crop, camera, single) are never read, and a failed query
        // counts as no image.
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (c != null && c.moveToFirst()) path = c.getString(0);
        } catch (RuntimeException e) {
            path = null;
        }
        if (path == null) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<String> result = new ArrayList<>();
            result.add(path);
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, result));
        }
        finish();
    }
}
