/*
 * Hosts one horizontal ruler per ParamGroup, stacked over each other in this layout, and shows
 * only the group whose autoSelect flag is set. setParameters builds an adapter, a recycler view
 * and a CenterSnapHelper for each group and keeps them in three lists at matching indexes; later
 * lookups find them by the group's mode. When a snap helper reports a snap, onSnap marks the
 * snapped option as selected and forwards it to a weakly held listener. selectParameter switches
 * the visible ruler, and scrollToParameter moves it to the selected option, guarded by each
 * recycler's positioned flag so the move runs once until it is reset.
 */
package com.pelrono.dratanix.components.camera.manualParameter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrono.dratanix.components.base.JXBaseConstraintLayout;

import app.camera.manual.CenterSnapHelper;
import app.camera.manual.ManualParamAdapter;
import app.camera.manual.ParamGroup;
import app.camera.manual.ParameterOption;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class JXManualParameterRulerView extends JXBaseConstraintLayout implements CenterSnapHelper.OnSnapListener {

    public static final String TAG = JXManualParameterRulerView.class.getSimpleName();

    /**
     * Display density, used to turn the dp offset from scrollToParameter into pixels.
     */
    public float density3;

    /**
     * Manual parameter listener
     */
    public interface OnValueChangeListener {
        void onValueChanged(int type, int selectedIndex, ParameterOption owner);
    }

    /**
     * adapters, recyclerViews and snapHelpers are filled together in setParameters, so index i in
     * each list belongs to the same group; clearParameters relies on that alignment.
     */
    public ArrayList<ManualParamAdapter> adapters;

    public ArrayList<JXManualParameterRecyclerView> recyclerViews;

    public ArrayList<CenterSnapHelper> snapHelpers;

    public ArrayList<ParamGroup> parameters;

    /**
     * Held weakly, so this view does not keep the listener alive; callers must hold their own
     * reference or notifications stop.
     */
    public WeakReference<OnValueChangeListener> listener;

    public JXManualParameterRulerView(@NonNull Context context) {
        this(context, null);
    }

    public JXManualParameterRulerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.density3 = getContext().getResources().getDisplayMetrics().density;
    }

    @Override
    public void initScreenMetrics() {
        super.initScreenMetrics();

        // The lists are created here and never reassigned, so clearParameters and setParameters
        // need this to have run first.
        this.adapters = new ArrayList<>();
        this.recyclerViews = new ArrayList<>();
        this.snapHelpers = new ArrayList<>();
    }

    @Override
    public void onInit() {
    }

    /**
     *  BEGIN HELPER PART
     */
    public final void clearParameters() {
        // Detaches each adapter and snap helper before dropping them, using the same index into
        // both lists.
        if (this.recyclerViews != null) {
            for (int i = 0; i < this.recyclerViews.size(); ++i) {
                this.recyclerViews.get(i).setAdapter(null);

                if (this.snapHelpers != null) {
                    this.snapHelpers.get(i)
                            .attachToRecyclerView(null);
                }
            }
        }

        this.recyclerViews.clear();
        this.snapHelpers.clear();
        this.adapters.clear();

        this.removeAllViews();
        this.parameters = null;
    }

    /**
     * Reports the flag of the first recycler whose type matches, and false when none does.
     */
    public final boolean isParameterPositioned(int parameterType) {
        if (this.recyclerViews == null) {
            return false;
        }

        for (int i = 0; i < this.recyclerViews.size(); ++i) {
            JXManualParameterRecyclerView recyclerView = this.recyclerViews.get(i);
            if (recyclerView.getParameterType() == parameterType) {
                return recyclerView.positioned;
            }
        }

        return false;
    }

    public final ManualParamAdapter findAdapter(int type) {
        if (this.adapters == null) {
            return null;
        }

        for (int i = 0; i < this.adapters.size(); ++i) {
            ManualParamAdapter adp = this.adapters.get(i);
            // setParameters stores each group's mode in the adapter's selectedIndex, so this
            // compares against the mode, not a row position.
            if (adp.getSelectedIndex() == type) {
                return adp;
            }
        }

        return null;
    }

    public final CenterSnapHelper findSnapHelper(int type) {
        if (this.snapHelpers == null) {
            return null;
        }

        for (int i = 0; i < this.snapHelpers.size(); ++i) {
            CenterSnapHelper helper = this.snapHelpers.get(i);
            // parameterId is also set to the group's mode in setParameters.
            if (helper.getParameterId() == type) {
                return helper;
            }
        }

        return null;
    }

    public ParamGroup findParameter(int type) {
        if (this.parameters == null) {
            return null;
        }

        for (int i = 0; i < this.parameters.size(); ++i) {
            ParamGroup p = this.parameters.get(i);
            if (p.mode == type) {
                return p;
            }
        }

        return null;
    }

    public JXManualParameterRecyclerView findRecyclerView(int type) {
        if (this.recyclerViews == null) {
            return null;
        }

        for (int i = 0; i < this.recyclerViews.size(); ++i) {
            JXManualParameterRecyclerView rv = this.recyclerViews.get(i);
            if (rv.getParameterType() == type) {
                return rv;
            }
        }

        return null;
    }

    @Override
    public void onSnap(int parameterType, int position, boolean mute) {
        ManualParamAdapter adapter = this.findAdapter(parameterType);

        List<ParameterOption> models = adapter.getItems();
        ParameterOption model = models.get(position);

        // set selection
        for (int j = 0; j < models.size(); ++j) {
            ParameterOption item = models.get(j);
            item.selected = (j == position);
        }

        // mute skips only the redraw; the selected flags and the listener are still updated.
        if (!mute) {
            // refresh the list unless muted
            adapter.notifyDataSetChanged();
        }

        // notify the listener
        if (this.listener != null && this.listener.get() != null) {
            this.listener.get().onValueChanged(parameterType, position, model);
        }
    }

    public final void scrollToParameter(int type) {
        JXManualParameterRecyclerView recyclerView = this.findRecyclerView(type);

        // skip if already positioned
        if (recyclerView.positioned) {
            return;
        }

        recyclerView.positioned = true;
        ArrayList<ParameterOption> models = this.findParameter(type).getItems();

        // winter sums, in dp, the distance from the first option's centre to the selected option's
        // centre: half the first width, then margin plus full width for each option in between,
        // then margin plus half width of the selected one. For example, widths of 4 and margins of
        // 10 with option 2 selected give 2 + 14 + 12 = 28dp.
        float winter = 0;
        int alphaIndex = -1;
        boolean touchdown = false;
        for (int j = 0; j < models.size(); ++j) {
            ParameterOption model = models.get(j);

            if (model.selected) {
                alphaIndex = j;
                touchdown = true;
            }

            if (!touchdown) {
                if (j == 0) {
                    winter += model.width / 2.0f;
                } else {
                    winter += (model.leftMargin + model.width);
                }
            } else {
                // When the first option is selected no offset is summed, and the list just scrolls
                // to position 0.
                if (alphaIndex == 0) {
                    recyclerView.smoothScrollToPosition(alphaIndex);
                    return;
                }

                winter += (model.leftMargin + model.width / 2.0f);
                break;
            }
        }

        // When no option is selected the list stays where it is.
        if (alphaIndex < 0) {
            return;
        }

        // A relative smooth scroll over 100 ms; at density 3, the 28dp example becomes 84px from
        // the current scroll position.
        recyclerView.smoothScrollBy(
            (int)(winter * this.density3),
            0,
            null,
            100
        );
    }

    /**
     * APIs
     */
    public void setCurrentStartSnap(boolean animate) {
        // These three methods drive the visible group's snap helper, so they need setParameters to
        // have run: a null parameter list or a missing helper makes the lookup throw.
        this.findSnapHelper(this.getCurrentSelectingParameterType())
                .snapToNext(animate, true);
    }

    public void setCurrentEndSnap(boolean animate) {
        this.findSnapHelper(this.getCurrentSelectingParameterType())
                .snapToPrevious(animate, true);
    }

    public void setCurrentSnapPosition(int position) {
        this.findSnapHelper(this.getCurrentSelectingParameterType())
            .snapToPosition(position, true);
    }

    public void selectParameter(int type) {
        if (this.parameters == null) {
            return;
        }

        ParamGroup selectedParam = null;
        // Marks exactly the matching group as autoSelect and clears the others; when no group
        // matches, every flag has already been cleared before the early return.
        for (int i = 0; i < this.parameters.size(); ++i) {
            ParamGroup param = this.parameters.get(i);
            if (param.mode == type) {
                // selected
                param.autoSelect = true;
                selectedParam = param;
            } else {
                param.autoSelect = false;
            }
        }

        if (selectedParam == null) {
            // invalid selected parameter
            return;
        }

        ManualParamAdapter adapter = this.findAdapter(type);
        if (adapter == null) {
            return;
        }

        ArrayList<ParameterOption> models = selectedParam.getItems();
        // Reloads the adapter from the group's current option list before the ruler is shown.
        adapter.updateItems(type, models);

        // adjust visibility
        for (int i = 0; i < this.recyclerViews.size(); ++i) {
            JXManualParameterRecyclerView r = this.recyclerViews.get(i);

            // Hidden rulers are INVISIBLE, not GONE, so they keep their layout while stacked
            // underneath.
            if (r.getParameterType() == type) {
                // show
                r.setVisibility(VISIBLE);
            } else {
                // hide
                r.setVisibility(INVISIBLE);
            }
        }

        // reposition
        this.scrollToParameter(type);
    }

    public void setParameters(ArrayList<ParamGroup> ps) {
        // Stays 0 when no group has autoSelect; if several groups have it, the last one wins.
        int selectedParamType = 0;
        // Clearing comes first, so a null ps leaves the view empty.
        this.clearParameters();

        if (ps == null) {
            return;
        }

        for (int i = 0; i < ps.size(); ++i) {
            ParamGroup p = ps.get(i);

            ManualParamAdapter adapter = new ManualParamAdapter(this.getContext());
            JXManualParameterRecyclerView rv = new JXManualParameterRecyclerView(this.getContext());
            CenterSnapHelper snapHelper = new CenterSnapHelper();

            rv.setAdapter(adapter);
            snapHelper.attachToRecyclerView(rv);

            // adjust view position in scene
            ConstraintLayout.LayoutParams e1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
            e1.leftToLeft = viewId;
            e1.rightToRight = viewId;
            e1.topToTop = viewId;
            e1.bottomToBottom = viewId;
            this.addView(rv, e1);

            // only the selected parameter is visible
            if (p.autoSelect) {
                rv.setVisibility(VISIBLE);
                selectedParamType = p.mode;
            } else {
                rv.setVisibility(INVISIBLE);
            }

            // set filter and listener
            adapter.selectedIndex = p.mode;
            rv.parameterType = p.mode;
            snapHelper.parameterId = p.mode;
            snapHelper.setOnSnapListener(this);
            snapHelper.autoSelect = p.wide;

            // caches parts
            this.adapters.add(adapter);
            this.recyclerViews.add(rv);
            this.snapHelpers.add(snapHelper);

            // prepare for initialized position
            ArrayList<ParameterOption> items = p.getItems();
            // Groups with no options are still added and cached but skip the centring step.
            if (items == null || items.size() == 0) {
                // invalid input
                continue;
            }

            ParameterOption first = items.get(0);
            ParameterOption last = items.get(items.size() - 1);
            // The centring runs in a posted task, so it happens after the selectParameter call
            // below has already started scrollToParameter; the callback then repeats that scroll.
            final JXManualParameterRecyclerView centredView = rv;
            final int centredType = p.mode;
            rv.scrollToCenter(first.width, last.width, new Runnable() {
                @Override
                public void run() {
                    // The scroll reruns only if it has already happened; the flag is cleared first
                    // so scrollToParameter does not skip it.
                    if (centredView.positioned) {
                        centredView.positioned = false;
                        scrollToParameterType(JXManualParameterRulerView.this, centredType);
                    }
                }
            });
        }

        // Stored after the loop so that selectParameter can find the groups; it then shows the
        // chosen ruler and scrolls it.
        this.parameters = ps;
        this.selectParameter(selectedParamType);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        // add weak reference
        this.listener = new WeakReference<>(listener);
    }

    public void resetParameter(final int type) {
        ManualParamAdapter adapter = this.findAdapter(type);
        if (adapter == null) {
            return;
        }

        // Assumes findParameter and findRecyclerView both succeed whenever an adapter was found
        // for the type.
        ArrayList<ParameterOption> models = this.findParameter(type).getItems();
        JXManualParameterRecyclerView recyclerView = this.findRecyclerView(type);

        // update adapter
        adapter.updateItems(type, models);

        // flag off
        recyclerView.positioned = false;

        // positioned was cleared above, so the callback's scrollToParameter runs again after the
        // list is recentred; with no options the flag stays cleared and no scroll happens.
        if (models == null || models.size() == 0) {
            // invalid input
            return;
        }

        ParameterOption first = models.get(0);
        ParameterOption last = models.get(models.size() - 1);
        recyclerView.scrollToCenter(
                first.width, last.width,
                new Runnable() {
                    @Override
                    public void run() {
                        // scroll back to the selected item
                        scrollToParameterType(JXManualParameterRulerView.this, type);
                    }
                }
        );
    }

    public int getCurrentSelectingParameterType() {
        // Returns the mode of the first autoSelect group, or 0 when there is none; parameters must
        // not be null.
        for (int i = 0; i < this.parameters.size(); ++i) {
            ParamGroup p = this.parameters.get(i);
            if (p.autoSelect) {
                return p.mode;
            }
        }

        return 0;
    }

    /**
     * Static helper that the posted callbacks use to reach scrollToParameter.
     */
    public static void scrollToParameterType(JXManualParameterRulerView scene, int type) {
        scene.scrollToParameter(type);
    }
}
