package helper;

import android.content.Context;

import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;

import java.util.ArrayList;

import app.camera.callback.FilterChainProvider;

/**
 * Draft and clip housekeeping of the smart remake screen, done through the flow controller: saving
 * the templates as a draft, and deleting a clip that is about to be recorded again.
 */
public class RemakeHelper {
    public FilterChainProvider editorHost;

    public void setEditorHost(FilterChainProvider editorHost) {
        this.editorHost = editorHost;
    }

    public void saveDraft(Context context, ArrayList<JXMireLorModel> models, int index) {
        if (editorHost == null || models == null) {
            return;
        }
        editorHost.getFilterChain().saveDrafts(context, models, index);
    }

    public void onRemake(String path) {
        if (editorHost == null || path == null || path.isEmpty()) {
            return;
        }
        editorHost.getFilterChain().shareFile(path);
    }
}
