/*
 * Shows the drafts box as a full-size three-column grid under a toolbar that holds a title, a
 * "manage" label and a drafts icon, and relays draft events between a DraftsPresenter and an
 * outside DraftsListener. The base layout drives setup through the overridden hooks: initPresenter
 * creates and attaches the presenter, initExtraViews builds the grid whose adapter comes from that
 * presenter, and addExtraViews places the icon and then the label anchored to it. Tapping the
 * label or the icon flips editMode, which marks every draft selected or unselected; the back key,
 * the return button and each presenter load reset it. Deleting goes through a confirmation dialog
 * that remembers the requested index in selectedIndex.
 */
package com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.drafts;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import camera.callback.ParamsProvider;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.commonAbout.dialog.messageDialog.JXCustomMessageDialog;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalLayout;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.base.JXBaseHorizontalToolbarLayout;
import com.pelrono.dratanix.functionModuleAbout.functionModules.symeLor.master.smart.drafts.model.JXDraftsModel;
import com.pelrono.dratanix.functionModuleAbout.functionUIs.symeLor.about.mireLorView.model.JXMireLorModel;

import app.decoration.OffsetDecoration;
import app.dialog3.TextStyle;
import app.pause.OrientationManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import presenters.DraftsPresenter;
import views.ViewHelper;

/**
 * galvirix 草稿箱
 */
public class JXMasterDraftsView extends JXBaseHorizontalToolbarLayout
					implements DraftsPresenter.PresenterCallback,
					JXBaseHorizontalToolbarLayout.ToolbarListener{

	/**
	 * Tag
	 */
	public static final String TAG = "JXMasterDraftsView";

	/**
	 * 删除草稿的弹窗
	 */
	public JXCustomMessageDialog deleteDialog;

	/**
	 * 参数提供者
	 */
	public ParamsProvider params;

	/**
	 * 草稿列表UI组件
	 */
	public RecyclerView draftsList;
	
	/**
	 * 控制器
	 */
	public DraftsPresenter presenter;

	/**
	 * 管理文字视图
	 */
	public TextView manageView;
	
	/**
	 * 草稿箱图标
	 */
	public ImageView draftsIcon;
	
	/**
	 * 编辑模式标志
	 */
	public boolean editMode = false;

	/**
	 * 待删除草稿的索引
	 */
	public int selectedIndex;
	
	/**
	 * 构造函数
	 * @param context 应用上下文
	 */
	public JXMasterDraftsView(@NonNull Context context) {
		super(context);
	}
	
	/**
	 * 构造函数
	 * @param context 应用上下文
	 * @param attrs 属性集
	 */
	public JXMasterDraftsView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 构造函数
	 * @param context 应用上下文
	 * @param attrs 属性集
	 * @param p 参数提供者
	 */
	public JXMasterDraftsView(@NonNull Context context, @Nullable AttributeSet attrs, ParamsProvider p) {
		super(context, attrs);
		this.params = p;
		// The provider reaches the presenter only if presenter is already set while this
		// constructor runs; params keeps it either way.
		if (presenter != null) {
			presenter.setParamsProvider(p);
		}
	}
	
	/**
	 * 草稿 - 工具交互
	 */
	public void onItemSelected(int index) {
		// Taps are dropped silently until initPresenter has created the presenter.
		if (presenter != null) {
			presenter.selectDraft(context, index);
		}
	}
	
	@Override
	public void initPresenter() {
		super.initPresenter();

		//创建presenter的实例
		presenter = new DraftsPresenter();
		//把自己作为参数传给presenter
		presenter.attach(this);

		// Registers this view as the toolbar listener, so the return button reaches
		// onReturnClicked below.
		setListener(this);
	}
	
	@Override
	public void initExtraViews() {
		// Needs initPresenter to have run first, because createDraftsList calls
		// presenter.createAdapter without a null check.
		createDraftsList();
	}
	
	@Override
	public void addExtraViews(ConstraintLayout contentLayout) {
		// Order matters: addManageText constrains the label to the left of draftsIcon, so the icon
		// must exist first.
		addIconView(contentLayout);
		addManageText(contentLayout);
	}
	
	@Override
	public void setupListeners() {
		super.setupListeners();

		// The label and the icon toggle the same editMode flag, so a tap on either one flips the
		// mode.
		if (manageView != null) {
			manageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleEditMode();
				}
			});
		}
		if (draftsIcon != null) {
			draftsIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleEditMode();
				}
			});
		}
		// Claims focus so the back key reaches this view; onActivate repeats this when the view
		// becomes active again.
		registerBackKey();
	}
	
	@Override
	public void addTitleView(ConstraintLayout contentLayout) {
		super.addTitleView(contentLayout);
		// Width is switched to WRAP_CONTENT after the base class has sized the title, so the title
		// takes only the room its text needs.
		titleView.setText(getResources().getString(R.string.drafts));
		((ConstraintLayout.LayoutParams) titleView.getLayoutParams()).width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
	}
	
	/**
	 * 终端正确加载草稿后回调
	 */
	@Override
	public void onDraftsLoaded(ArrayList<JXMireLorModel> poses, int orientation, String errorMsg) {
		// A fresh load always leaves edit mode and clears every draft's selection before the
		// result is passed on; exitEditMode needs manageView, draftsIcon and presenter to be built
		// by now.
		editMode = false;
		exitEditMode();
		if (draftsListenerRef != null && draftsListenerRef.get() != null) {
			draftsListenerRef.get().onDraftsFetched(poses, orientation, errorMsg);
		}
	}

	/**
	 * 终端加载草稿后回调
	 */
	@Override
	public void onDraftsUpdated(ArrayList<JXMireLorModel> posesList, int drafts) {
		// Same reset as onDraftsLoaded; the int value drafts is forwarded as the second argument
		// of onPageLoaded.
		editMode = false;
		exitEditMode();
		if (draftsListenerRef != null && draftsListenerRef.get() != null) {
			draftsListenerRef.get().onPageLoaded(posesList, drafts);
		}
	}
	
	/**
	 * 请求删除条目时弹出确认对话框
	 * @param index 草稿索引
	 */
	@Override
	public void onDeleteRequested(int index) {
		// The index is kept until the user confirms, because the dialog's confirm callback reads
		// selectedIndex only then; a second request before confirming replaces it.
		selectedIndex = index;
		showDeleteDialog();
	}
	
	/**
	 * 处理草稿项的多项操作入口
	 * @param action 请求的操作
	 */
	public boolean handleDraftAction(int itemid, String action) {
		// Returns false when there is no presenter, otherwise whatever performAction reports.
		return presenter != null && presenter.performAction(context, itemid, action);
	}
	
	/**
	 * 创建Rv对象
	 */
	public final void createDraftsList() {
		// Relies on the inherited context, density, parentId and rootLayout, and on presenter
		// already existing for the adapter call at the end.
		draftsList = new RecyclerView(context);
		ViewHelper.applyStyle(draftsList);
		//对于固定的条目大小   有助于优化布局性能和提高响应速度
		draftsList.setHasFixedSize(true);
		//缓存一定数量条目 加快刷新速度
		draftsList.setItemViewCacheSize(20);
		//适用于快速滑动或频繁刷新
		draftsList.setDrawingCacheEnabled(true);
		draftsList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		//尺寸偏移装饰器
		draftsList.addItemDecoration(new OffsetDecoration());
		//关闭条目动画
		draftsList.setItemAnimator(null);
		//表格模式
		draftsList.setLayoutManager(new GridLayoutManager(context, 3));
		//添加视图
		ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
				     ConstraintLayout.LayoutParams.MATCH_PARENT,
					 ConstraintLayout.LayoutParams.MATCH_PARENT
					);
			// Margins are dp scaled by density and cut to int: at density 2.0 the grid sits 120px
			// from the left, 140px from the top and 60px from the bottom.
			params.leftMargin = (int)(60 * density);
			params.topMargin = (int) (70 * density);
		    params.bottomMargin = (int) (30 * density);
			// parentId here is an inherited field, not a local as in addIconView, so all four
			// sides are pinned to the view with that id.
			params.leftToLeft = parentId;
			params.topToTop = parentId;
			params.rightToRight = parentId;
			params.bottomToBottom = parentId;
		// Inside this method params is the local layout params, which hides the ParamsProvider
		// field of the same name.
		draftsList.setLayoutParams(params);
		rootLayout.addView(draftsList);
		draftsList.setAdapter(presenter.createAdapter(context));
	}
	
	/**
	 * 添加草稿箱小图标
	 * @param contentLayout 父容器
	 */
	public final void addIconView(ConstraintLayout contentLayout) {
		int parentId = contentLayout.getId();
		draftsIcon = new ImageView(context);
		ViewHelper.applyStyle(draftsIcon);
		draftsIcon.setImageResource(R.drawable.icon_drafts);
		ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
		// A 30dp square: at density 3.0 it is 90px on each side with a 90px right margin. Pinning
		// both top and bottom centres it vertically in contentLayout.
		params.width  = (int) (30 * density);
		params.height = (int) (30 * density);
		params.rightMargin = (int) (30 * density);
		params.rightToRight = parentId;
		params.bottomToBottom = parentId;
		params.topToTop = parentId;
		draftsIcon.setLayoutParams(params);
		contentLayout.addView(draftsIcon);
	}
	
	/**
	 * 添加管理
	 * @param contentLayout 父容器
	 */
	public final void addManageText(ConstraintLayout contentLayout) {
		int parentId = contentLayout.getId();
		manageView = new TextView(context);
		ViewHelper.applyStyle(manageView);
		manageView.setText(R.string.manage);
		manageView.setTextSize(18);
		manageView.setTextColor(Color.WHITE);
		ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
				ConstraintLayout.LayoutParams.WRAP_CONTENT, 
				ConstraintLayout.LayoutParams.WRAP_CONTENT
				);
		params.rightMargin = (int) (10 * density);
		params.topToTop = parentId;
		params.bottomToBottom = parentId;
		// Places the label directly left of the icon, 10dp apart, which needs draftsIcon to be
		// non-null here.
		params.rightToLeft = draftsIcon.getId();
		manageView.setLayoutParams(params);
		contentLayout.addView(manageView);
	}
	
	/**
	 * 更新删除对话框
	 * @param progress 传给对话框的值
	 */
	public void setDialogProgress(int progress) {
		// Does nothing until showDeleteDialog has created a dialog; after that it targets the most
		// recently created one.
		if (deleteDialog != null) {
			deleteDialog.applyDialogAnimation(progress, true);
		}
	}
	
	/**
	 * 接管返回键，抬起时退出编辑模式
	 */
	public final void registerBackKey() {
		// 获取焦点以接收按键事件
		this.setFocusableInTouchMode(true);
		// Focus is requested so key events come to this view; without focus the key listener below
		// would not receive the back key.
		this.requestFocus();
		this.setOnKeyListener(new OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts on key release only, so one press exits edit mode once instead of on both
				// down and up.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					editMode = false;
					//退出编辑模式
					exitEditMode();
				}
				// Returning false leaves the event unconsumed, so the back press still goes on to
				// other handlers after edit mode is cleared.
				return false;
			}
		});
	}
	
	
	/**
	 * 重新接管返回键并刷新草稿
	 */
	public void onActivate() {
		// Reclaims focus, which another view may have taken in the meantime, then reloads the
		// drafts when a presenter exists.
		registerBackKey();
		if (presenter != null) {
			presenter.loadDrafts();
		}
	}
	
	@Override
	public void onReturnClicked() {
		// Leaves edit mode before notifying onHidden, so the view is hidden with no draft marked
		// selected.
		editMode = false;
		//退出编辑模式
		exitEditMode();
		if (draftsListenerRef != null && draftsListenerRef.get() != null) {
			draftsListenerRef.get().onHidden(this);
		}
	}
	
	/**
	 * 添加编辑选择
	 */
	public final void enterEditMode() {
		// Assumes manageView, draftsIcon and presenter are built. Every draft is marked selected,
		// not just one; with a null or empty list only the label and the icon change.
		manageView.setTextColor(getResources().getColor(R.color.appThemeYellow));
		manageView.setText(getResources().getString(R.string.cancel_manage));
		draftsIcon.setImageResource(R.drawable.icon_drafts_sel);
		ArrayList<JXDraftsModel> itemList = presenter.getDrafts();
		if (itemList != null && !itemList.isEmpty()) {
			for (JXDraftsModel item : itemList) {
				item.setSelected(true);
			}
		}
		// 刷新列表以显示选中状态变化
		presenter.createAdapter(context).refresh();
	}
	
	/**
	 * 退出编辑选择
	 */
	public final void exitEditMode() {
		manageView.setTextColor(Color.WHITE);
		manageView.setText(getResources().getString(R.string.manage));
		draftsIcon.setImageResource(R.drawable.icon_drafts);
		ArrayList<JXDraftsModel> itemList = presenter.getDrafts();
		if (itemList != null && !itemList.isEmpty()) {
			for (JXDraftsModel item : itemList) {
				item.setSelected(false);
			}
		}
		// 刷新列表以显示选中状态变化
		presenter.createAdapter(context).refresh();
	}
	
	/**
	 * 切换管理模式
	 */
	public final void toggleEditMode() {
		// The flag is flipped first and the matching UI applied after: from false a tap enters
		// edit mode, and a second tap exits it.
		editMode = !editMode;
		if (editMode) {
			enterEditMode();
		} else {
			exitEditMode();
		}
	}
	
	/**
	 * 显示删除确认对话框
	 */
	public final void showDeleteDialog() {
		// The current orientation is read on every call and passed to the dialog through its
		// style.
		int orientation = OrientationManager.getInstance().getOrientation();

		//确认和取消文字
		String gifName = context.getString(R.string.delete_draft_caption);
		TextStyle style = new TextStyle();
		// Whatever their names say, these two fields receive the delete and cancel labels shown by
		// the dialog.
		style.fontPath = context.getString(R.string.album_Menu_delete);
		style.altFontFamily = context.getString(R.string.cancel);
		style.orientation = orientation;
		//添加对话框
		deleteDialog = new JXCustomMessageDialog(context, this, style, gifName);
		//确认后删除选中的草稿
		deleteDialog.listener = new JXCustomMessageDialog.CustomDialogListener() {
			@Override
			public void onDialogSure(JXCustomMessageDialog dlg) {
				// selectedIndex is read when the user confirms, not when the dialog opens; each
				// call builds a new dialog and replaces deleteDialog.
				if (presenter != null) {
					presenter.deleteDraft(context, selectedIndex);
				}
			}
		};
		deleteDialog.show();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Fires on every attach, so adding the view again reports onShown again.
		if (draftsListenerRef != null && draftsListenerRef.get() != null) {
			draftsListenerRef.get().onShown(this);
		}
	}
	
	
	
	/**
	 * 草稿箱监听器
	 */
	public WeakReference<DraftsListener> draftsListenerRef;

	/**
	 * Only a weak reference is kept, so this view does not hold the listener alive; once it is
	 * collected, every notification is skipped. A new call replaces the previous listener.
	 */
	public void setDraftsListener(DraftsListener listener) {
		this.draftsListenerRef = new WeakReference<>(listener);
	}
    
	/**
	 * Receives show, hide and load events; every call site above checks the weak reference before
	 * calling.
	 */
	public interface DraftsListener {
		void onShown(JXBaseHorizontalLayout layout);
		void onHidden(JXBaseHorizontalLayout layout);
		void onPageLoaded(ArrayList<JXMireLorModel> poses, int orientation);
		void onDraftsFetched(ArrayList<JXMireLorModel> poses, int orientation, String errorMsg);
	}
}
