/*
 * Receives a picker's result: a list of image URIs, or one path.
 */
package app.picker;

import android.net.Uri;

import java.util.ArrayList;

public interface PickerCallback {
    void onImagesPicked(ArrayList<Uri> uriArrayList);

    void onPathPicked(String path);
}
