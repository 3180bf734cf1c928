/*
 * Builds the album screen body in code: a top tab bar with video and photo tabs, a three-column
 * thumbnail grid, and an empty-state label, all laid out with ConstraintLayout. A tab tap restyles
 * the tabs, then onTabSelected notifies the weakly held AlbumUiListener and reloads thumbnails of
 * the new type through the AlbumManager singleton. The albumType field is the state these methods
 * share: 0 all, 1 photo, 2 video, starting at video. Item taps and unselections from AlbumAdapter
 * are forwarded to the listener. refreshItems redraws the cached list, while loadItems queries the
 * manager again first.
 */
package com.pelrono.dratanix.activitys.mainAbout.mainHomeAbout.mainHome.ui.album;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import listener.AlbumItemListener;
import app.decoration.OffsetDecoration;

import album.AlbumManager;

import ui.video.AlbumAdapter;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraAbout.album.other.JXGridLayoutManager;
import com.pelrono.dratanix.activitys.mainAbout.mainHomeAbout.mainHome.ui.base.JXBaseMainModuleUI;
import com.pelrono.dratanix.model.album.AlbumItemThumbnailModel;

import views.ViewHelper;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册模块 UI，基于 {@link AlbumAdapter} 展示缩略图。
 */
public class JXAlbumModuleUI extends JXBaseMainModuleUI implements View.OnClickListener, AlbumItemListener {

	/*================================  对象方法区  ================================*/

	/** 缩略图列表 */
	public List<AlbumItemThumbnailModel> albumItems;

	/** 当前展示的相册类型：0 全部，1 图片，2 视频 */
	public int albumType = 2;

	/** 适配器 */
	public AlbumAdapter albumAdapter;

	/** 列表控件 */
	public RecyclerView recyclerView;

	/** 空视图 */
	public TextView emptyView;

	/** 数据管理器 */
	public AlbumManager albumDataManager;

	/**
	 * Set from the buttons' generated ids. onTabSelected compares a clicked view id against these.
	 */
	public int videoTabId;
	public int photoTabId;
	public int allTabId;

	/**
	 * Id of the tab bar. The grid and the empty label are constrained below it, so createTopBar
	 * must run before createRecyclerView and createEmptyView.
	 */
	public int topLayoutId;

	/**
	 * Every tab registered here gets this view as its click listener and is restyled by
	 * updateTabStyles.
	 */
	public ArrayList<Button> tabButtons;

	/**
	 * Held weakly so this view does not keep the listener alive. Every call site checks get() for
	 * null first.
	 */
	public WeakReference<AlbumUiListener> listenerRef;

	/*================================  初始化方法区  ================================*/

	/**
	 * 构造函数
	 *
	 * @param context 上下文
	 */
	public JXAlbumModuleUI(Context context) {
		super(context);
	}

	/**
	 * 构造函数
	 *
	 * @param context 上下文
	 * @param attrs   属性集
	 */
	public JXAlbumModuleUI(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初始化控制器持有的数据结构与外部依赖
	 */
	@Override
	public void onInitData() {
		// The null checks keep existing instances when this runs again.
		super.onInitData();
		if (albumDataManager == null) {
			albumDataManager = AlbumManager.getInstance();
		}
		if (tabButtons == null) {
			tabButtons = new ArrayList<>();
		}
		if (albumItems == null) {
			albumItems = new ArrayList<>();
		}
	}

	/**
	 * 创建 Tab、RecyclerView 与空视图组件
	 */
	@Override
	public void buildLayout() {
		// The order matters: createTopBar sets topLayoutId, which the other two views use as their
		// top anchor.
		createTopBar();
		createRecyclerView();
		createEmptyView();
	}

	public void setListener(AlbumUiListener listener) {
		this.listenerRef = new WeakReference<>(listener);
	}

	public int getAlbumType() {
		return albumType;
	}

	@Override
	public void onSelectionCleared() {

	}

	/*================================  事件处理方法区  ================================*/

	/**
	 * 从数据管理器读取缩略图并为 Tab 绑定点击监听
	 */
	@Override
	public void bindTabClicks() {
		// Loads whatever thumbnails the manager currently holds, without calling refreshData
		// first.
		albumItems = albumDataManager.getThumbnails();

		for (Button tabButton : tabButtons) {
			tabButton.setOnClickListener(this);
		}
	}

	/**
	 * 新建一个全局 'ALL' Tab
	 *
	 * @param topView 顶部 Tab 栏布局
	 */
	public final void addAllTab(ConstraintLayout topView) {
		// A tab 20% of the bar's width, placed 10 dp from the bar's left edge and given the
		// selected background. Its id is stored in allTabId.
		int top = topView.getId();

		Button allBtn = new Button(context);
		ViewHelper.generateId(allBtn);
		allTabId = allBtn.getId();
		allBtn.setId(allTabId);
		allBtn.setText(R.string.album_thumbnail_tabAll);
		allBtn.setBackgroundResource(R.drawable.button_select_sel);
		allBtn.setPadding(0, 0, 0, 0);
		allBtn.setMinimumHeight(0);
		allBtn.setMinimumWidth(0);
		allBtn.setMinHeight(0);
		allBtn.setMinWidth(0);

		tabButtons.add(allBtn);

		ConstraintLayout.LayoutParams albumParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
				ConstraintLayout.LayoutParams.MATCH_PARENT);
		albumParams.leftMargin = (int) (10 * density);
		albumParams.matchConstraintPercentWidth = 0.2f;
		albumParams.leftToLeft = top;
		albumParams.topToTop = top;
		albumParams.bottomToBottom = top;
		topView.addView(allBtn, albumParams);
	}

	/**
	 * 新建一个 “photo” Tab，位于 video Tab 右侧
	 *
	 * @param topView 顶部 Tab 栏布局
	 */
	public final void addPhotoTab(ConstraintLayout topView) {
		// Constrained to the right of videoTabId, so addVideoTab must run first, as it does in
		// createTopBar.
		int top = topView.getId();

		Button imageBtn = new Button(context);
		ViewHelper.generateId(imageBtn);
		photoTabId = imageBtn.getId();
		imageBtn.setId(photoTabId);
		imageBtn.setText(R.string.album_photo);
		imageBtn.setTextColor(Color.WHITE);
		imageBtn.setBackgroundResource(R.drawable.button_select_nor);
		imageBtn.setPadding(0, 0, 0, 0);
		imageBtn.setMinimumHeight(0);
		imageBtn.setMinimumWidth(0);
		imageBtn.setMinHeight(0);
		imageBtn.setMinWidth(0);

		tabButtons.add(imageBtn);

		ConstraintLayout.LayoutParams imageParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
				ConstraintLayout.LayoutParams.MATCH_PARENT);
		imageParams.leftMargin = (int) (4 * density);
		imageParams.matchConstraintPercentWidth = 0.2f;
		imageParams.leftToRight = videoTabId;
		imageParams.topToTop = top;
		imageParams.bottomToBottom = top;
		topView.addView(imageBtn, imageParams);
	}

	/**
	 * 新建一个 “video” Tab，位于 Tab 栏最左侧
	 *
	 * @param topView 顶部 Tab 栏布局
	 */
	public final void addVideoTab(ConstraintLayout topView) {
		// Starts with the selected background because albumType starts at 2 (video). Its width is
		// 20% of the tab bar.
		int top = topView.getId();


		Button videoBtn = new Button(context);
		ViewHelper.generateId(videoBtn);
		videoTabId = videoBtn.getId();
		videoBtn.setText(R.string.album_thumbnail_tabVideo);
		videoBtn.setTextColor(Color.WHITE);

		videoBtn.setBackgroundResource(R.drawable.button_select_sel);

		videoBtn.setPadding(0, 0, 0, 0);
		videoBtn.setMinimumHeight(0);
		videoBtn.setMinimumWidth(0);
		videoBtn.setMinHeight(0);
		videoBtn.setMinWidth(0);

		tabButtons.add(videoBtn);

		ConstraintLayout.LayoutParams videoParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
				ConstraintLayout.LayoutParams.MATCH_PARENT);
		videoParams.leftMargin = (int) (10 * density);
		videoParams.matchConstraintPercentWidth = 0.2f;
		videoParams.leftToLeft = top;
		videoParams.topToTop = top;
		videoParams.bottomToBottom = top;
		topView.addView(videoBtn, videoParams);
	}

	/**
	 * 切换相册类型时刷新相册
	 *
	 * @param v 点击的 Tab 控件
	 */
	@Override
	public void onClick(View v) {
		// Restyles before switching, so the tapped tab is highlighted even when its type is
		// already showing and onTabSelected does nothing.
		final int CLICK_VIEW_ID = v.getId();

		updateTabStyles(CLICK_VIEW_ID);

		onTabSelected(CLICK_VIEW_ID);
	}

	@Override
	public void onItemSelected(Object data, View view) {
	}

	@Override
	public void onItemUnselected(Object data, View view) {
		// Only items whose isShowCheck is false report a cleared selection to the listener, with
		// the current album type.
		AlbumItemThumbnailModel clicked = (AlbumItemThumbnailModel) data;
		if (clicked == null) {
			return;
		}
		if (clicked.isShowCheck) {
		} else {
			Reference<AlbumUiListener> reference = listenerRef;
			if (reference != null && reference.get() != null) {
				listenerRef.get().onSelectionChanged(false, getAlbumType());
			}
		}
	}

	@Override
	public void onItemClick(Object data, View view) {
		// A null item is dropped. Otherwise the tap goes to the listener, which opens the preview
		// in JXAlbumActivity.
		AlbumItemThumbnailModel item = (AlbumItemThumbnailModel) data;
		if (item == null) {
			return;
		}
		Reference<AlbumUiListener> reference = listenerRef;
		if (reference != null && reference.get() != null) {
			listenerRef.get().onItemClicked(item);
		}
	}

	@Override
	public void onBindItem(Object data) {

	}

	/*================================  系统回调方法区  ================================*/

	/**
	 * 创建并注册空视图元素
	 */
	public final void createEmptyView() {
		// INVISIBLE rather than GONE keeps its layout space. updateEmptyView switches it between
		// INVISIBLE and VISIBLE.
		TextView emptyTextView = new TextView(context);
		ViewHelper.generateId(emptyTextView);
		emptyTextView.setTextColor(Color.GRAY);
		emptyTextView.setText(R.string.album_null_box);
		emptyTextView.setVisibility(View.INVISIBLE);
		emptyView = emptyTextView;

		ConstraintLayout.LayoutParams imageParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
		imageParams.leftToLeft = rootId;
		imageParams.rightToRight = rootId;
		imageParams.topToBottom = topLayoutId;
		imageParams.bottomToBottom = rootId;
		addView(emptyView, imageParams);
	}


	/*================================  内部实现方法区  ================================*/

	/**
	 * 配置 RecyclerView 网格布局与偏移样式
	 */
	public final void createRecyclerView() {
		recyclerView = new RecyclerView(context);
		ViewHelper.generateId(recyclerView);

		// Three columns. For example, 10 thumbnails fill three full rows plus one item in a fourth
		// row.
		int SPAN = 3;
		JXGridLayoutManager layoutManager = new JXGridLayoutManager(context, SPAN);

		OffsetDecoration decoration = new OffsetDecoration();

		recyclerView.setHasFixedSize(true);
		recyclerView.setItemViewCacheSize(20);
		recyclerView.setDrawingCacheEnabled(true);
		recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		recyclerView.addItemDecoration(decoration); // 添加 RecyclerView 的间隔样式
		// With no item animator, the full notifyDataSetChanged in bindAdapter swaps cells without
		// change animations.
		recyclerView.setItemAnimator(null);


		recyclerView.setLayoutManager(layoutManager);

		// MATCH_CONSTRAINT height stretches the grid from below the tab bar down to the root
		// bottom, with a 20 dp gap on top and 10 dp on each side.
		ConstraintLayout.LayoutParams imageParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
		imageParams.topMargin = (int) (20 * density);
		imageParams.leftMargin = (int) (10 * density);
		imageParams.rightMargin = (int) (10 * density);
		imageParams.leftToLeft = rootId;
		imageParams.rightToRight = rootId;
		imageParams.topToBottom = topLayoutId;
		imageParams.bottomToBottom = rootId;

		addView(recyclerView, imageParams);
	}

	/**
	 * 构建顶部 Tab 栏，包含视频与图片两个 Tab
	 */
	public final void createTopBar() {
		ConstraintLayout topLayout = new ConstraintLayout(context);
		ViewHelper.generateId(topLayout);
		topLayoutId = topLayout.getId();

		ConstraintLayout.LayoutParams p2 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
		// The bar's height is 5% of the root. On a 1600 px tall root that is 80 px.
		p2.matchConstraintPercentHeight = 0.05f;
		p2.leftToLeft = rootId;
		p2.rightToRight = rootId;
		p2.topToTop = rootId;
		addView(topLayout, p2);

		addVideoTab(topLayout);
		addPhotoTab(topLayout);
	}

	/**
	 * 根据是否存在缩略图决定空视图是否可见
	 *
	 * @param albumItems 当前列表
	 */
	public final void updateEmptyView(List<AlbumItemThumbnailModel> albumItems) {
		if (emptyView == null) {
			return;
		}

		// A null list counts as empty, so the label also shows before any data has arrived.
		if ((albumItems == null || albumItems.isEmpty())) {
			if (emptyView.getVisibility() != View.VISIBLE) {
				emptyView.setVisibility(View.VISIBLE);
			}
		} else {
			if (emptyView.getVisibility() != View.INVISIBLE) {
				emptyView.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void reloadCurrentType() {
		loadItems(albumType);
	}

	/**
	 * 根据被点击的 Tab 切换相册类型，通知监听者并加载对应数据
	 *
	 * @param selectTabId 被点击的 Tab 控件 id
	 */
	public final void onTabSelected(int selectTabId) {
		// A tap on the tab already showing does nothing. An id that matches no tab is also
		// ignored.
		if (selectTabId == allTabId) {
			if (albumType != 0) {
				Reference<AlbumUiListener> reference = listenerRef;
				if (reference != null && reference.get() != null) {
					// The listener is called before albumType changes, with the old type first and
					// the new one second.
					listenerRef.get().onAlbumTypeSwitched(albumType, 0);
				}
				albumType = 0;
				loadItems(0);
			}
		} else if (selectTabId == videoTabId) {
			if (albumType != 2) {
				Reference<AlbumUiListener> reference = listenerRef;
				if (reference != null && reference.get() != null) {
					listenerRef.get().onAlbumTypeSwitched(albumType, 2);
				}
				albumType = 2;
				loadItems(2);
			}
		} else if (selectTabId == photoTabId) {
			if (albumType != 1) {
				Reference<AlbumUiListener> reference = listenerRef;
				if (reference != null && reference.get() != null) {
					listenerRef.get().onAlbumTypeSwitched(albumType, 1);
				}
				albumType = 1;
				loadItems(1);
			}
		}
	}

	/**
	 * 从数据管理器加载指定类型的缩略图列表，并刷新空视图与适配器。
	 *
	 * @param thumbnailType 相册类型：0 全部，1 图片，2 视频
	 */
	public final void loadItems(int thumbnailType) {
		// refreshData runs before getThumbnails so that the read returns the list for the
		// requested type.
		albumDataManager.refreshData(thumbnailType);
		albumItems = albumDataManager.getThumbnails();
		updateEmptyView(albumItems);
		bindAdapter(albumItems);
	}

	/**
	 * 根据选中的 Tab 控件更新按钮背景与文字颜色，突出当前选择
	 *
	 * @param selectTabId 被选中的 Tab 控件 id
	 */
	public final void updateTabStyles(int selectTabId) {
		for (Button tabButton : tabButtons) {
			// The tapped tab gets black text and the selected background. Every other tab gets
			// white text and the normal background.
			tabButton.setTextColor(selectTabId == tabButton.getId() ? Color.BLACK : Color.WHITE);
			tabButton.setBackgroundResource(selectTabId == tabButton.getId() ? R.drawable.button_select_sel :
					R.drawable.button_select_nor);
		}
	}

	/**
	 * 缩略图适配器
	 *
	 * @param albumItems 数据集合
	 */
	public final void bindAdapter(List<AlbumItemThumbnailModel> albumItems) {
		// A null list leaves the current adapter contents unchanged.
		if (albumItems == null) {
			return;
		}

		if (albumAdapter == null) {
			// The first call creates the adapter with this view as its item listener and attaches
			// it. Later calls reuse it and redraw all cells.
			albumAdapter = new AlbumAdapter(albumItems, this);
			recyclerView.setAdapter(albumAdapter);
		} else {
			albumAdapter.updateData(albumItems);
			albumAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Re-renders the cached albumItems without asking the manager again. Callers use it after a
	 * selection change or a deletion.
	 */
	public void refreshItems() {
		updateEmptyView(albumItems);
		bindAdapter(albumItems);
	}

	/**
	 * Implemented by JXAlbumActivity, which receives selection, type-switch and item-tap events
	 * from this view.
	 */
	public interface AlbumUiListener {

		/**
		 * 回调函数，当有选中内容存在时触发
		 *
		 * @param hasCheck 是否有选中内容
		 */
		void onSelectionChanged(boolean hasCheck, int type);

		/**
		 * onTabSelected passes the type being left as type and the newly chosen type as lastType.
		 */
		void onAlbumTypeSwitched(int type, int lastType);

		void onItemClicked(AlbumItemThumbnailModel thumbnailModel);
	}
}
