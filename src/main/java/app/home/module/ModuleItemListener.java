/*
 * Callback for module rows, where T is the module type and U the video type.
 */
package app.home.module;

import android.view.View;

public interface ModuleItemListener<T, U> {

    void onModuleMoreClick(T module, View view);

    void onVideoClick(T module, U video, View view);
}
