/*
 * Collects the models of every mode into one list and hands a chosen one to the filter chain as
 * its only video template. loadModels must run before getModels has anything, and
 * setFilterChainProvider before applyModel has any effect.
 */
package bh;

import android.content.Context;

import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;

import java.util.ArrayList;
import java.util.List;

import app.camera.callback.FilterChainProvider;
import app.mirror.MireLorModelProvider;

/**
 * The camera-move templates of the GalviRix screen: copies of MireLorModelProvider's models of every
 * mode, in mode order. The template the user takes becomes the flow controller's template list.
 */
public class MasterModelRepository {
    public final Context context;
    public FilterChainProvider provider;
    public final ArrayList<JXMireLorModel> models = new ArrayList<>();

    public MasterModelRepository(Context context) {
        this.context = context;
    }

    public void setFilterChainProvider(FilterChainProvider provider) {
        this.provider = provider;
    }

    public void loadModels() {
        // Clearing first makes a repeated load rebuild the list instead of appending duplicates.
        models.clear();
        for (int mode = 0; mode < MireLorModelProvider.MODE_COUNT; mode++) {
            List<JXMireLorModel> list = MireLorModelProvider.getModelsByMode(mode);
            if (list == null) {
                continue;
            }
            for (JXMireLorModel model : list) {
                // Each stored entry is what copy returns, not the provider's own object.
                models.add(model.copy(model));
            }
        }
    }

    public ArrayList<JXMireLorModel> getModels() {
        // Returns the live list, so callers see later reloads.
        return models;
    }

    public void applyModel(JXMireLorModel model) {
        if (model == null || provider == null) {
            return;
        }
        ArrayList<JXMireLorModel> templates = new ArrayList<>();
        templates.add(model);
        // Replaces the chain's templates with just this one model.
        provider.getFilterChain().setVideoTemplates(templates);
    }
}
