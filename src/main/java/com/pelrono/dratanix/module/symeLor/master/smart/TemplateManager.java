/*
 * Keeps the list of all available templates and an ordered list of picked copies, capped at
 * MAX_SELECTED, and notifies a weakly held listener when the selection changes, hits the limit, is
 * applied or a preview is requested. loadAllTemplates fills the full list from six provider modes
 * and must run before addSelected, which reads allTemplates without a null check. applyTemplates
 * passes the chosen list to the host's RecordFlowController when a host is set. Selected entries
 * are copies, so changing their flags does not touch the entries in the full list.
 */
package com.pelrono.dratanix.module.symeLor.master.smart;

import android.content.Context;

import app.camera.callback.FilterChainProvider;
import app.mirror.MireLorModelProvider;

import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import recording.RecordFlowController;

public class TemplateManager {
    public static final int MAX_SELECTED = 9;
    public ArrayList<JXMireLorModel> allTemplates;
    public ArrayList<JXMireLorModel> selectedTemplates;
    public WeakReference<TemplateManagerListener> listener;
    public Context context;
    public FilterChainProvider host;

    public TemplateManager(Context context) {
        this.context = context;
    }

    public void clearSelection() {
        // Flags are reset on the selected copies before the list is emptied, and the list object
        // itself is kept so that anything holding it sees it empty.
        if (selectedTemplates == null) return;

        for(JXMireLorModel model : selectedTemplates) {
            model.setLoaded(false);
            model.setChecked(false);
        }
        selectedTemplates.clear();
    }

    public void swapSelected(int first, int second) {
        // Both indices must be within the list; an index out of range makes get throw before
        // anything is swapped.
        JXMireLorModel model1 = selectedTemplates.get(first);
        JXMireLorModel model2 = selectedTemplates.get(second);

        selectedTemplates.set(first, model2);
        selectedTemplates.set(second, model1);
    }

    public ArrayList<JXMireLorModel> getSelectedTemplates() {
        // Created on first use, and the same instance is returned from then on.
        if (selectedTemplates == null) selectedTemplates = new ArrayList<>();

        return selectedTemplates;
    }

    public ArrayList<JXMireLorModel> getAllTemplates() {
        return allTemplates;
    }

    public void loadAllTemplates() {
        if (allTemplates == null) allTemplates = new ArrayList<>();

        allTemplates.clear();
        // Modes 0 to 5 are read in order and each model is copied. Only the first copy added
        // overall is checked: if mode 0 returns null and mode 1 returns three models, the first
        // model of mode 1 is the checked one.
        for (int i = 0; i < 6; i++) {
            List<JXMireLorModel> list = MireLorModelProvider.getModelsByMode(i);

            if (list != null) {
                for (JXMireLorModel model : list) {
                    JXMireLorModel copy = model.copy(model);
                    // 默认是选中第一项
                    if (allTemplates.size() == 0) {
                        copy.setChecked(true);
                    } else {
                        copy.setChecked(false);
                    }

                    allTemplates.add(copy);
                }
            }
        }
    }

    public void requestPreview() {
        if (listener != null && listener.get() != null) {
            listener.get().onPreviewRequested();
        }
    }

    public void applyTemplates(ArrayList<JXMireLorModel> selectedTemplates) {
        // With no host, only the listener is notified. With a host, draft editing is turned off,
        // the list is set and recording starts again at index 0.
        if (host != null) {
            RecordFlowController chain = host.getFilterChain();
            chain.setEditingDraft(false);
            chain.setVideoTemplates(selectedTemplates);
            chain.setCurRecordIndex(0);
        }

        if (listener != null && listener.get() != null)
            listener.get().onTemplatesApplied();
    }

    public void addSelected(int index) {
        // Indices at or past the end are ignored; the index must also not be negative, or get
        // throws.
        if (index >= allTemplates.size()) return;

        // For example, with 9 already selected, the listener's onLimitReached is called and
        // nothing is added.
        if (getSelectedTemplates().size() >= MAX_SELECTED ) {
            if (listener != null && listener.get() != null) {
                listener.get().onLimitReached();
            }

            return;
        }

        JXMireLorModel model = allTemplates.get(index);
        JXMireLorModel copy = model.copy(model);

        if (selectedTemplates == null) selectedTemplates = new ArrayList<>();
        selectedTemplates.add(copy);

        if (listener != null && listener.get()!= null)
            listener.get().onTemplateAdded();
    }

    public void removeSelected(int index) {
        // Out-of-range indices are ignored; the selected list must already exist, as
        // getSelectedTemplates ensures.
        if (index < selectedTemplates.size()) {
            selectedTemplates.remove(index);
        }
    }

    public void resetSelection() {
        if (allTemplates == null) return;

        if (allTemplates.size() == 0) return;

        for(JXMireLorModel mmm : allTemplates) {
            mmm.setChecked(false);
            mmm.setLoaded(false);
            mmm.setPath("");
        }

        // After every template is unchecked, unloaded and given an empty path, the first template
        // is checked again, matching the default from loadAllTemplates.
        allTemplates.get(0).setChecked(true);
    }

    public void setListener(TemplateManagerListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void setHost(FilterChainProvider host) {
        this.host = host;
    }

    public interface TemplateManagerListener {
        void onTemplateAdded();
        void onLimitReached();

        void onPreviewRequested();
        void onTemplatesApplied();
    }
}
