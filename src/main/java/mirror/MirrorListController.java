/*
 * Manages two lists of mirror models. The source list is loaded from MirrorDataProvider. The
 * selected list holds at most nine entries made with copy; they can be swapped, removed and
 * finally handed to the recording parameters. addSelected and playSelected report to a weakly held
 * MirrorListener, and the clear and reset methods change flags on the models themselves.
 */
package mirror;

import android.content.Context;

import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import camera.callback.ParamsProvider;
import controller.RecordFlowController;
import ui.MirrorDataProvider;

public class MirrorListController {
    public static final int MAX_SELECTED = 9;
    public WeakReference<MirrorListener> listener;
    public ArrayList<JXMireLorModel> selectedModels;
    public ArrayList<JXMireLorModel> sourceModels;
    public ParamsProvider player;
    public Context context;

    public MirrorListController(Context context) {
        this.context = context;
    }

    public interface MirrorListener {
        void onPlaybackStart();

        void onSelectionFull();

        void onSelectionCleared();

        void onSelectionAdded();
    }

    /**
     * Unchecks and deselects the entries in the selected list, not the source items, then empties
     * the list.
     */
    public void clearSelected() {
        if (selectedModels == null) {
            return;
        }
        for (JXMireLorModel srcModel : selectedModels) {
            srcModel.setChecked(false);
            srcModel.setSelected(false);
        }
        selectedModels.clear();
    }

    /**
     * Swaps two entries in place; for example, [A, B, C] with indices 0 and 2 becomes [C, B, A].
     * Both indices must be valid.
     */
    public void swapSelected(int oldIndex, int newIndex) {
        JXMireLorModel oldItem = selectedModels.get(oldIndex);
        JXMireLorModel newItem = selectedModels.get(newIndex);
        selectedModels.set(oldIndex, newItem);
        selectedModels.set(newIndex, oldItem);
    }

    /**
     * Creates the list on first use, so this getter never returns null.
     */
    public ArrayList<JXMireLorModel> getSelectedModels() {
        if (selectedModels == null) {
            selectedModels = new ArrayList<>();
        }
        return this.selectedModels;
    }

    public ArrayList<JXMireLorModel> getSourceModels() {
        return this.sourceModels;
    }

    /**
     * Rebuilds the source list from provider groups 0 to 5 and skips any group that returns null.
     * Clearing first keeps repeated loads from adding duplicates.
     */
    public void loadModels() {
        if (sourceModels == null) {
            sourceModels = new ArrayList<>();
        }
        sourceModels.clear();
        for (int i = 0; i < 6; i++) {
            List<JXMireLorModel> datas = MirrorDataProvider.getMirrorModels(i);
            if (datas == null) {
                continue;
            }

            for (JXMireLorModel data : datas) {
                JXMireLorModel item = data.copy(data);
                // only the first loaded item starts out selected
                if (sourceModels.isEmpty()) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
                sourceModels.add(item);
            }
        }
    }

    /**
     * Only notifies the listener; no list is cleared here.
     */
    public void notifyReset() {
        if (listener != null && listener.get() != null) {
            listener.get().onSelectionCleared();
        }
    }

    /**
     * Sets the record flow to not started, with the given list as templates and index 0. It then
     * signals playback start, even when no player is set.
     */
    public void playSelected(ArrayList<JXMireLorModel> selectedList) {
        if (player != null) {
            RecordFlowController params = player.getParams();
            params.setRecordStarted(false);
            params.setVideoTemplates(selectedList);
            params.setCurrentRecordIndex(0);
        }
        if (listener != null && listener.get() != null) {
            listener.get().onPlaybackStart();
        }
    }

    /**
     * Positions at or past the source size are ignored. With nine entries already selected, a
     * tenth add fires onSelectionFull and adds nothing.
     */
    public void addSelected(int itemPosition) {
        if (itemPosition >= sourceModels.size()) {
            return;
        }

        if (getSelectedModels().size() >= MAX_SELECTED) {
            if (listener != null && listener.get() != null) {
                listener.get().onSelectionFull();
            }
            return;
        }
        JXMireLorModel item = sourceModels.get(itemPosition).copy(sourceModels.get(itemPosition));
        if (selectedModels == null) {
            selectedModels = new ArrayList<>();
        }
        selectedModels.add(item);

        if (listener != null && listener.get() != null) {
            listener.get().onSelectionAdded();
        }
    }

    /**
     * selectedModels must already exist; positions at or above its size are ignored.
     */
    public void removeSelected(int itemPosition) {
        if (itemPosition < selectedModels.size()) {
            selectedModels.remove(itemPosition);
        }
    }

    /**
     * Clears the selected and checked flags and the file path on every source entry, then selects
     * the first one, matching the state loadModels leaves.
     */
    public void resetSelection() {
        if (sourceModels == null || sourceModels.isEmpty()) {
            return;
        }
        for (JXMireLorModel model : sourceModels) {
            model.setSelected(false);
            model.setChecked(false);
            model.setFilePath("");
        }
        sourceModels.get(0).setSelected(true);
    }

    public void setPlayer(ParamsProvider provider) {
        player = provider;
    }

    /**
     * Always wraps the argument, so passing null leaves a reference whose get returns null, and
     * callbacks are then skipped.
     */
    public void setListener(MirrorListener listener) {
        this.listener = new WeakReference<>(listener);
    }
}
