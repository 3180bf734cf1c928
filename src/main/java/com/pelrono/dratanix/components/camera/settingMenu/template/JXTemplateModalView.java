/*
 * Shows a modal list of template segments from a Playlist and applies taps to their checked state.
 * setupViews places a vertical RecyclerView in the footer, and bindAdapter attaches a
 * CheckableListAdapter built over the group's segment list, so payload edits made in onItemClick
 * show after notifyDataSetChanged. The group's index picks the click rule: 1 toggles one item, and
 * 2 selects a single item and closes the modal.
 */
package com.pelrono.dratanix.components.camera.settingMenu.template;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.ui.dialog.PanelConfig;
import app.ui.list.CheckableListAdapter;
import app.media.playlist.Playlist;
import app.media.playlist.Segment;
import util.ViewIdUtils;

import com.pelrono.dratanix.components.base.JXBaseMModalView;

import java.lang.ref.WeakReference;

/**
 * 模板选择弹窗
 */
public class JXTemplateModalView extends JXBaseMModalView implements CheckableListAdapter.OnItemClickListener {

    public RecyclerView recyclerView;

    public CheckableListAdapter adapter;

    public Playlist templateGroup;

    /**
     * Held weakly so the modal does not keep its listener alive; each call site checks that the
     * referent still exists.
     */
    public WeakReference<TemplateListener> listener;

    public JXTemplateModalView(Context context, Playlist group, String title, PanelConfig config, int position) {
        super(context, title, config, position);
        this.templateGroup = group;
        config.locked = true;
    }

    @Override
    public void onItemClick(Segment segment, int position) {
        if (templateGroup == null) {
            return;
        }
        // Debounces taps. With timeout 500 and lastUpdate 1000, a tap at 1300 is dropped because
        // 300 < 500, while a tap at 1600 passes and moves lastUpdate to 1600.
        long now = System.currentTimeMillis();
        if (now - templateGroup.lastUpdate < templateGroup.timeout) {
            return;
        }
        templateGroup.lastUpdate = now;

        // The listener hears every accepted tap here, before the checked state changes; in group 1
        // it is told again after the toggle.
        if (listener != null && listener.get() != null) {
            listener.get().onTemplateChanged(templateGroup, segment);
        }
        // A dirty group closes the modal on any accepted tap, whatever its index.
        if (templateGroup.dirty) {
            animateOut();
        }
        switch (templateGroup.index) {
            case 1: {
                // Only segments with priority 1 toggle; their payload must hold a Boolean because
                // it is unboxed here.
                if (segment.priority == 1) {
                    boolean isChecked = (boolean) segment.payload;
                    segment.payload = !isChecked;
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (listener != null && listener.get() != null) {
                    listener.get().onTemplateChanged(templateGroup, segment);
                }
                break;
            }
            case 2: {
                // Single choice: taps on rows without priority 1, or on the row already checked,
                // end here without closing.
                if (segment.priority != 1) {
                    return;
                }
                boolean isChecked = (boolean) segment.payload;
                if (isChecked) {
                    return;
                }
                segment.payload = true;
                // Marks only the tapped position as checked and clears every other segment, so at
                // most one stays checked.
                for (int i = 0; i < templateGroup.segments.size(); i++) {
                    Segment item = templateGroup.segments.get(i);
                    item.payload = i == position;
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                animateOut();
                if (listener != null && listener.get() != null) {
                    listener.get().onTemplateChanged(templateGroup, segment);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void setupViews(int layoutId) {
        super.setupViews(layoutId);
        if (footerLayout == null) {
            return;
        }
        // The footer's id anchors all four edges, so the list sits inside the footer.
        int recyclerViewId = footerLayout.getId();

        Context context = getContext();
        RecyclerView recyclerView = new RecyclerView(context);
        ViewIdUtils.ensureViewId(recyclerView);
        this.recyclerView = recyclerView;
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        // Rows that are updated in place are redrawn without the default cross-fade change
        // animation.
        itemAnimator.setSupportsChangeAnimations(false);
        ConstraintLayout.LayoutParams recyclerViewParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        recyclerViewParams.leftToLeft = recyclerViewId;
        recyclerViewParams.rightToRight = recyclerViewId;
        recyclerViewParams.topToTop = recyclerViewId;
        recyclerViewParams.bottomToBottom = recyclerViewId;
        footerLayout.addView(recyclerView, recyclerViewParams);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Creates the adapter once, on the first call that has a group, and attaches it only if
     * setupViews has already created the recycler view; later calls attach the same adapter again.
     */
    public void bindAdapter() {
        if (adapter == null && templateGroup != null) {
            adapter = new CheckableListAdapter(getContext(), templateGroup.segments);
            adapter.setListener(this);
        }
        if (recyclerView != null && adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public void setTemplateListener(TemplateListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public interface TemplateListener {
        void onTemplateChanged(Playlist group, Segment model);
    }
}
