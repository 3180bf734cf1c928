/*
 * Shows saved drafts as a three-column grid under a title bar, and lets the user open a draft or
 * delete one. Setup runs through base-class hooks: initScreenMetrics creates the DraftPresenter
 * and registers this view as its listener and as the toolbar listener, onTitleBarAdded adds the
 * drafts icon and the manage label, and onToolbarReady builds the grid with the presenter's
 * adapter. The presenter reports picks and opens back through DraftViewListener. This view turns a
 * pick into a delete dialog and an open into a call on the host's DraftsListener. The managing
 * flag drives a manage mode that checks every draft; a second tap, the back key, the back button
 * or an open ends it.
 */
package com.pelrono.dratanix.module.symeLor.master.smart.drafts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aochuan.dratanix.R;

import app.device.OrientationManager;

import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.module.symeLor.base.JXBaseHorizontalToolbarLayout;
import com.pelrono.dratanix.module.symeLor.master.smart.drafts.model.JXDraftsModel;

import draft.DraftPresenter;

import decoration.GridSpacingDecoration;

import app.camera.callback.FilterChainProvider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import app.util.ViewRotationUtils;

import app.dialog.MessageDialog;

public class JXMasterDraftsView extends JXBaseHorizontalToolbarLayout implements DraftPresenter.DraftViewListener, MessageDialog.MessageListener, JXBaseHorizontalToolbarLayout.ToolbarListener {

    public static final String LOG_TAG = "JXMasterDraftsView";

    /**
     * True while manage mode is on. toggleManageMode flips it, and the back key, the back button
     * and both open callbacks set it to false before calling exitManageMode.
     */
    public boolean managing = false;
    /**
     * Draft position from the last onSelect. onSureClick deletes this position once the user
     * confirms, so it must not change while the dialog is shown.
     */
    public int selectedPosition;
    /**
     * Created in initScreenMetrics. createDraftList and the manage-mode methods call it without a
     * null check, so that hook must have run first.
     */
    public DraftPresenter presenter;
    /**
     * Held weakly so this view does not keep the host alive. Every call through it checks both the
     * reference and its target for null.
     */
    public WeakReference<DraftsListener> draftsListener;

    public ImageView draftsIcon;
    public TextView manageText;
    public RecyclerView draftsList;
    /**
     * Null when no dialog is open. dismissDeleteDialog clears it, and selectDeleteOption then does
     * nothing.
     */
    public MessageDialog deleteDialog;

    /**
     * Filter chain handed to the presenter by the three-argument constructor.
     */
    public FilterChainProvider options;

    public JXMasterDraftsView(@NonNull Context context) {
        super(context);
    }

    public JXMasterDraftsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public JXMasterDraftsView(@NonNull Context context, @Nullable AttributeSet attrs, FilterChainProvider options) {
        super(context, attrs);
        this.options = options;

        // Passes options on only if a presenter already exists at this point; otherwise the value
        // just stays in the field.
        if(this.presenter != null) this.presenter.setFragment(options);
    }

    /**
     * Callbacks to the host: onMasterDraftsViewAttached when this view enters a window,
     * onViewDetached from the back button, and onRecordRequested or onDraftsSubmitted when the
     * presenter opens a draft without or with a title.
     */
    public interface DraftsListener {
        void onRecordRequested(ArrayList<JXMireLorModel> models, int count);
        void onViewDetached(JXBaseHorizontalLayout view);
        void onMasterDraftsViewAttached(JXBaseHorizontalLayout view);
        void onDraftsSubmitted(ArrayList<JXMireLorModel> models, int position, String titleText);
    }

    public void setDraftsListener(DraftsListener listener) {
        // Replaces any earlier listener. A null listener leaves a reference with a null target,
        // which every caller treats as no listener.
        this.draftsListener = new WeakReference(listener);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (this.draftsListener != null && this.draftsListener.get() != null) {
            this.draftsListener.get().onMasterDraftsViewAttached(this);
        }

    }

    /**
     * Closes the dialog and drops the reference, so a second call does nothing and
     * showDeleteDialog always builds a new dialog.
     */
    public final void dismissDeleteDialog() {
        if (this.deleteDialog != null) {
            this.deleteDialog.dismiss();
            this.deleteDialog = null;
        }

    }

    /**
     * Builds the draft grid in code and adds it to the root layout. It needs rootLayout,
     * rootLayoutId and density from the base class, and a non-null presenter for the adapter.
     */
    public final void createDraftList() {
        this.draftsList = new RecyclerView(this.context);
        ViewRotationUtils.ensureViewId(this.draftsList);
        this.draftsList.setHasFixedSize(true);
        this.draftsList.setItemViewCacheSize(20);
        this.draftsList.setDrawingCacheEnabled(true);
        this.draftsList.setDrawingCacheQuality(1048576);
        GridSpacingDecoration decoration = new GridSpacingDecoration();
        this.draftsList.addItemDecoration(decoration);
        // Item changes are drawn without animation.
        this.draftsList.setItemAnimator((RecyclerView.ItemAnimator)null);
        GridLayoutManager layoutManager = new GridLayoutManager(this.context, 3);
        this.draftsList.setLayoutManager(layoutManager);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // Margins are given in dp and scaled by density. At density 2.0 they become 120 px left,
        // 140 px top and 60 px bottom, with no right margin.
        params.leftMargin = (int)(60.0F * this.density);
        params.topMargin = (int)(70.0F * this.density);
        params.bottomMargin = (int)(30.0F * this.density);
        // Constrained to all four sides of the root, so with MATCH_PARENT the grid fills the root
        // minus the margins.
        params.leftToLeft = this.rootLayoutId;
        params.rightToRight = this.rootLayoutId;
        params.topToTop = this.rootLayoutId;
        params.bottomToBottom = this.rootLayoutId;
        this.draftsList.setLayoutParams(params);
        this.rootLayout.addView(this.draftsList);
        this.draftsList.setAdapter(this.presenter.getAdapter(this.context));
    }

    @Override
    public void addTitleView(ConstraintLayout rootLayout) {

        super.addTitleView(rootLayout);

        this.titleView.setText(getResources().getString(R.string.drafts));
        // Switches the title to WRAP_CONTENT width so it takes only the space its text needs.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.titleView.getLayoutParams();
        params.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;

    }

    @Override
    public void onTitleBarAdded(ConstraintLayout titleBar) {
        // Order matters: the manage label is constrained to the icon's id, so the icon must exist
        // before addManageText runs.
        this.addDraftsIcon(titleBar);
        this.addManageText(titleBar);
    }

    /**
     * Adds a 30 dp square icon pinned to the title bar's right edge and centred vertically. At
     * density 3.0 it is 90 px wide with a 90 px right margin.
     */
    public final void addDraftsIcon(ConstraintLayout titleBar) {
        int layoutId = titleBar.getId();
        this.draftsIcon = new ImageView(this.context);
        ViewRotationUtils.ensureViewId(this.draftsIcon);
        this.draftsIcon.setImageResource(R.drawable.icon_drafts);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        params.width = (int)(30.0F * this.density);
        params.height = (int)(30.0F * this.density);
        params.rightMargin = (int)(30.0F * this.density);
        params.topToTop = layoutId;
        params.bottomToBottom = layoutId;
        params.rightToRight = layoutId;
        this.draftsIcon.setLayoutParams(params);
        titleBar.addView(this.draftsIcon);
    }

    public final void addManageText(ConstraintLayout titleBar) {
        int layoutId = titleBar.getId();
        this.manageText = new TextView(this.context);
        ViewRotationUtils.ensureViewId(this.manageText);
        this.manageText.setText(R.string.manage);
        this.manageText.setTextSize(18.0F);
        this.manageText.setTextColor(Color.WHITE);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = (int)(10.0F * this.density);
        params.topToTop = layoutId;
        params.bottomToBottom = layoutId;
        // Placed to the left of the drafts icon
        params.rightToLeft = this.draftsIcon.getId();
        this.manageText.setLayoutParams(params);
        titleBar.addView(this.manageText);
    }

    /**
     * Restores the white label and the plain icon and clears every draft's checked flag. It then
     * refreshes the adapter so the grid redraws; with a null or empty list only the title bar
     * changes before that refresh.
     */
    public final void exitManageMode() {
        this.manageText.setTextColor(Color.WHITE);
        this.manageText.setText(this.getResources().getString(R.string.manage));
        this.draftsIcon.setImageResource(R.drawable.icon_drafts);
        ArrayList<JXDraftsModel> drafts = this.presenter.getDrafts();
        if (drafts != null && drafts.size() > 0) {
            Iterator iterator = drafts.iterator();

            while(iterator.hasNext()) {
                JXDraftsModel m = (JXDraftsModel)iterator.next();
                m.setChecked(false);
            }
        }

        this.presenter.getAdapter(this.context).notifyDataSetChanged();
    }

    /**
     * Mirror of exitManageMode: a yellow cancel label, the selected icon and every draft checked.
     * It does not touch managing; callers set that flag themselves.
     */
    public final void enterManageMode() {
        this.manageText.setTextColor(this.getResources().getColor(R.color.appThemeYellow));
        this.manageText.setText(this.getResources().getString(R.string.cancel_manage));
        this.draftsIcon.setImageResource(R.drawable.icon_drafts_sel);
        ArrayList<JXDraftsModel> drafts = this.presenter.getDrafts();
        if (drafts != null && drafts.size() > 0) {
            Iterator iterator = drafts.iterator();

            while(iterator.hasNext()) {
                JXDraftsModel m = (JXDraftsModel)iterator.next();
                m.setChecked(true);
            }
        }

        this.presenter.getAdapter(this.context).notifyDataSetChanged();
    }

    /**
     * Takes focus and the key listener again, then reloads drafts through the presenter when one
     * exists.
     */
    public void onResumeDrafts() {
        this.bindKeyListener();
        if (this.presenter != null) {
            this.presenter.refresh();
        }

    }

    public final void bindKeyListener() {
        // The view must be focusable in touch mode and hold focus, or key events such as back
        // never reach its OnKeyListener.
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        // Releasing the back key leaves manage mode
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    JXMasterDraftsView.this.managing = false;
                    JXMasterDraftsView.this.exitManageMode();
                }

                // Returning false leaves the back event unconsumed, so other handlers still
                // receive it after manage mode ends.
                return false;
            }
        });
    }

    @Override
    public void onBackClick() {
        this.managing = false;
        this.exitManageMode();
        if (this.draftsListener != null && this.draftsListener.get() != null) {
            this.draftsListener.get().onViewDetached(this);
        }

    }

    @Override
    public void setupBackButtonClick() {

        // Both the manage label and the drafts icon toggle manage mode. Each is wired only if the
        // title bar has already created it.
        super.setupBackButtonClick();

        if (this.manageText != null) {
            this.manageText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JXMasterDraftsView.this.toggleManageMode();
                }
            });
        }

        if (this.draftsIcon != null) {
            this.draftsIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JXMasterDraftsView.this.toggleManageMode();
                }
            });
        }

        this.bindKeyListener();
    }

    /**
     * The first tap turns manage mode on and the second turns it off. The flag is flipped before
     * the branch, so it always matches the mode that was applied.
     */
    public final void toggleManageMode() {
        this.managing = !this.managing;
        if (this.managing) {
            this.enterManageMode();
        } else {
            this.exitManageMode();
        }

    }

    @Override
    public void onSelect(int position) {
        this.selectedPosition = position;
        this.showDeleteDialog();
    }

    public void selectDeleteOption(int position) {
        if (this.deleteDialog != null) {
            // Passes true for the given value; showDeleteDialog passes the orientation state with
            // false.
            this.deleteDialog.applyViewFlag(position, true);
        }

    }

    /**
     * Returns the presenter's removeMaterial result, or false when there is no presenter.
     */
    public boolean validateDraft(int position, String models) {
        if (this.presenter != null) {
            return this.presenter.removeMaterial(this.context, position, models);
        }

        return false;
    }

    public final void showDeleteDialog() {
        try {
            // Dismissing first nulls the field, so a new MessageDialog is created on every call
            // and the null check below always takes the create path.
            this.dismissDeleteDialog();
            String caption = this.context.getResources().getString(R.string.delete_draft_caption);
            if (this.deleteDialog == null) {
                this.deleteDialog = new MessageDialog(this.context, MessageDialog.defaultType, 2);
            }

            this.deleteDialog.setContent("", caption, R.string.album_Menu_delete, R.string.cancel);
            this.deleteDialog.setListener(this);
            int mode = OrientationManager.getInstance().getState();
            this.deleteDialog.applyViewFlag(mode, false);
            this.deleteDialog.show();
            // Back presses and outside taps cannot close the dialog, so it ends only through
            // onSureClick or onCancelClick.
            this.deleteDialog.setCancelable(false);
            this.deleteDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes the draft at the given position through the presenter. It does nothing when there is
     * no presenter.
     */
    public void onPageChanged(int position) {
        if (this.presenter != null) {
            this.presenter.deleteDraft(this.context, position);
        }

    }

    @Override
    public void initScreenMetrics() {
        // Runs the base metrics setup, then creates the presenter and registers the listeners.
        // createDraftList needs this presenter to exist.
        super.initScreenMetrics();
        this.presenter = new DraftPresenter();
        this.presenter.setListener(this);
        this.setToolbarListener(this);
    }

    @Override
    public void onToolbarReady() {
        this.createDraftList();
    }

    @Override
    public void onSureClick(int position) {
        this.dismissDeleteDialog();
        if (this.presenter != null) {
            this.presenter.deleteDraft(this.context, this.selectedPosition);
        }

    }

    @Override
    public void onOpen(ArrayList<JXMireLorModel> designs, int selectedIndex) {
        this.managing = false;
        this.exitManageMode();
        if (this.draftsListener != null && this.draftsListener.get() != null) {
            this.draftsListener.get().onRecordRequested(designs, selectedIndex);
        }

    }

    @Override
    public void onOpenWithName(ArrayList<JXMireLorModel> mirrorModels, int selectedIndex, String titleText) {
        this.managing = false;
        this.exitManageMode();
        if (this.draftsListener != null && this.draftsListener.get() != null) {
            this.draftsListener.get().onDraftsSubmitted(mirrorModels, selectedIndex, titleText);
        }

    }

    @Override
    public void onCancelClick(int position) {
        this.dismissDeleteDialog();
    }
}
