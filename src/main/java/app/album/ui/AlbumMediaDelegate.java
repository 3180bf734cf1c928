/*
 * Binds the thumbnail rows of the album list through one LiveData per holder. onBindViewHolder
 * only posts the row's item into the holder's selection LiveData; the observer registered in
 * onCreateViewHolder, tied to the lifecycle owner, stores the item on the holder and applies its
 * thumbnail model to the AlbumMediaView. A tap in check mode flips isChecked on the model and
 * posts the same item again, so the observer redraws the check state; outside check mode the tap
 * goes to the listener. Long presses reach the listener only when the view is not in choose style,
 * and check changes only while the model shows checks.
 */
package app.album.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import app.common.FileUtils2;

import com.pelrono.dratanix.activitys.cameraAbout.album.view.AlbumMediaView;
import com.pelrono.dratanix.model.album.AlbumItemModel;

import db.BaseAdapter2;

import java.util.List;

public class AlbumMediaDelegate extends BaseAdapter2<List<AlbumItemModel>> {
	public static final String TAG = "c";

	public LifecycleOwner lifecycleOwner;
	public AlbumItemListener<AlbumItemModel> listener;

	public AlbumMediaDelegate(LifecycleOwner lifecycleOwner, AlbumItemListener<AlbumItemModel> listener) {
		this.lifecycleOwner = lifecycleOwner;
		this.listener = listener;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup root) {
		// The item view is an AlbumMediaView built in code, not inflated from a layout.
		AlbumMediaDelegate.MediaViewHolder holder=new AlbumMediaDelegate.MediaViewHolder(new AlbumMediaView(root.getContext()));
		// One observer per holder, registered once at creation and kept for the owner's lifetime;
		// it runs only while the owner is at least started.
		holder.selection.observe(lifecycleOwner, new Observer<AlbumItemModel>() {
			@Override
			public void onChanged(AlbumItemModel item) {
				if (item == null) {
					return;
				}
				if (item.albumItemThumbnailModel!=null) {

					// The holder's item is set only here, so the click handlers act on the item
					// last observed with a thumbnail model.
					holder.setItem(item);
					if (item.albumItemThumbnailModel.path!=null) {
						holder.mediaView.setMediaPath(item.albumItemThumbnailModel.path);
						boolean isImage=FileUtils2.isImageName(item.albumItemThumbnailModel.path);
						holder.mediaView.setStyle(!isImage);//显示视频样式
					}
					holder.mediaView.setChooseStyle(item.albumItemThumbnailModel.isShowCheck);//是否显示选择样式
					holder.mediaView.setChecked(item.albumItemThumbnailModel.isChecked);//是否显示选中样式
					// The model is bound after the path and style setters have run.
					holder.mediaView.bindModel(item.albumItemThumbnailModel);
				}
			}
		});
		return holder;
	}
	@Override
	public boolean isForViewType(@NonNull List<AlbumItemModel> items, int position) {
		// Same guard order as the header delegate: the size check precedes get, so an out-of-range
		// position is rejected without throwing.
		return items!= null && position < items.size() && items.get(position) != null && items.get(position).albumItemThumbnailModel != null;
	}
	@Override
	public void onBindViewHolder(@NonNull List<AlbumItemModel> items, int position, @NonNull RecyclerView.ViewHolder holder,  @NonNull List< Object > payloads) {
		MediaViewHolder wrapper = (MediaViewHolder) holder;
		if (position < items.size()) {
			// setValue must run on the main thread; posting the same instance again still notifies
			// the observer.
			MediaViewHolder.getSelection(wrapper).setValue(items.get(position));
		}
	}

	public class MediaViewHolder extends RecyclerView.ViewHolder{
		/**
		 * selection carries the latest bound item to the observer, while item is the copy the
		 * click handlers read.
		 */
		public MutableLiveData<AlbumItemModel> selection;
		public AlbumMediaView mediaView;
		public AlbumItemModel item;

		public MediaViewHolder(View itemView) {
			super(itemView);
			selection=new MutableLiveData<>();
			mediaView=(AlbumMediaView)itemView;
			mediaView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-posting the same item after toggling isChecked makes the observer call
					// setChecked with the new value.
					if(AlbumMediaDelegate.MediaViewHolder.getItem(AlbumMediaDelegate.MediaViewHolder.this).albumItemThumbnailModel.isShowCheck){
						MediaViewHolder.this.item.albumItemThumbnailModel.isChecked=!MediaViewHolder.this.item.albumItemThumbnailModel.isChecked;
						MediaViewHolder.this.selection.setValue(MediaViewHolder.this.item);
					}else if(AlbumMediaDelegate.getListener(AlbumMediaDelegate.this) != null){
						MediaViewHolder.this.getOuter().listener.onItemClick(item, v);
					}
				}
			});
			mediaView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if(AlbumMediaDelegate.getListener(AlbumMediaDelegate.this) != null){
						if(!MediaViewHolder.this.mediaView.isChooseStyle()){
							MediaViewHolder.this.getOuter().listener.onItemLongClick(MediaViewHolder.this.item,v);
						}

					}
					// Returning true consumes the long press, so no click follows it, even when
					// the listener is not called.
					return true;
				}
			});
			mediaView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The check change is reported only while the item's model has isShowCheck
					// set.
					if(AlbumMediaDelegate.getListener(AlbumMediaDelegate.this) != null){
						if(MediaViewHolder.this.item.albumItemThumbnailModel.isShowCheck){
							MediaViewHolder.this.getOuter().listener.onItemChecked(MediaViewHolder.this.item,buttonView);
						}
					}
				}
			});

		}

		public static AlbumMediaView getMediaView(MediaViewHolder holder) {
			return holder.mediaView;
		}
		public static MutableLiveData<AlbumItemModel> getSelection(MediaViewHolder holder) {
			return holder.selection;
		}
		public static AlbumItemModel getItem(AlbumMediaDelegate.MediaViewHolder holder) {
			return holder.item;
		}

		public void setItem(AlbumItemModel item) {
			this.item = item;
		}
		/**
		 * Gives the inner click handlers access to the enclosing delegate's listener.
		 */
		final AlbumMediaDelegate getOuter() {
			return AlbumMediaDelegate.this;
		}
	}


	public static AlbumItemListener getListener(AlbumMediaDelegate delegate) {
		return delegate.listener;
	}

}
