/*
 * Binds the date header rows of the album list. Holders are inflated from gallery_header, and a
 * position is claimed only when its item carries a title model. Binding writes the save date and
 * the choose button's label and visibility from that model. Tapping the button flips the selection
 * flag stored on the item model itself, redraws the same holder at once and then reports the click
 * to the shared listener. Because the flag lives in the model, a later bind of a recycled holder
 * shows the same state.
 */
package app.album.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.activitys.cameraAbout.album.view.AlbumChooseBtn;
import com.pelrono.dratanix.model.album.AlbumItemModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleChooseModel;
import com.pelrono.dratanix.model.album.AlbumItemTitleModel;

import db.BaseAdapter2;

import java.util.List;

public class AlbumHeaderDelegate extends BaseAdapter2<List<AlbumItemModel>> {

	public LifecycleOwner lifecycleOwner;
	public AlbumItemListener<AlbumItemModel> listener;

	public AlbumHeaderDelegate(LifecycleOwner lifecycleOwner, AlbumItemListener<AlbumItemModel> listener) {
		this.lifecycleOwner = lifecycleOwner;
		this.listener = listener;
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
		return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_header, parent, false));
	}
	@Override
	public boolean isForViewType(@NonNull List<AlbumItemModel> items, int position) {
		// The size check runs before get, so an out-of-range position returns false instead of
		// throwing; a null list, a null item or a missing title model also return false.
		return items != null && (position < items.size() && items.get(position) != null && items.get(position).albumItemTitleModel!=null);
	}
	@Override
	public void onBindViewHolder(@NonNull List<AlbumItemModel> items,
											 final int position, @NonNull RecyclerView.ViewHolder holder,
											 @NonNull List<Object> payloads) {
		final HeaderViewHolder header = (HeaderViewHolder) holder;
		// A position past the current list end leaves the holder as it is.
		if (position >= items.size()) {
			return;
		}
		final AlbumItemModel item = items.get(position);
		if (item == null) {
			return;
		}
		bindTitle(header, item);
		// The listener is replaced on every bind and captures this bind's item.
		header.chooseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is toggled on the model, not the view, so it survives rebinding;
				// without a choose model the tap only redraws and reports.
				if (item.albumItemTitleModel!=null && item.albumItemTitleModel.albumItemTitleChooseModel!=null) {
					item.albumItemTitleModel.albumItemTitleChooseModel.isSelected=!item.albumItemTitleModel.albumItemTitleChooseModel.isSelected;
				}
				// Redraws this holder directly so the label switches between cancel and choose
				// without the adapter being notified.
				bindTitle(header, item);
				// With no listener the tap still toggles the selection.
				if(listener!=null){
					listener.onItemClick(item,v);
				}
			}
		});

	}

	/**
	 * A null date or choose model leaves that view as it was. For example, isSelected true shows
	 * the cancel label, false shows the choose label, and isVisible false hides the button while
	 * keeping its space.
	 */
	public final void bindTitle(HeaderViewHolder title, AlbumItemModel item) {
		if (item.albumItemTitleModel!=null){
			AlbumItemTitleModel ati=item.albumItemTitleModel;
			if (ati.saveDate !=null){
				title.dateText.setText(ati.saveDate);
			}
			if(ati.albumItemTitleChooseModel !=null) {
				AlbumItemTitleChooseModel atci=ati.albumItemTitleChooseModel;

				title.chooseButton.setText(atci.isSelected?R.string.album_Menu_cancel:R.string.album_Menu_choose);
				title.chooseButton.setVisibility(atci.isVisible?View.VISIBLE:View.INVISIBLE);
			}
		}

	}


	public class HeaderViewHolder extends RecyclerView.ViewHolder {
		public TextView dateText;
		public AlbumChooseBtn chooseButton;

		public HeaderViewHolder(@NonNull View view) {
			super(view);
			dateText = view.findViewById(R.id.suspend_tv);
			chooseButton = view.findViewById(R.id.select_btn);
		}
	}

	/**
	 * Static forwarder to the instance bindTitle, so callers holding only the delegate and holder
	 * can redraw a header.
	 */
	public static void bindHeader(AlbumHeaderDelegate delegate,HeaderViewHolder holder, AlbumItemModel item) {
		delegate.bindTitle(holder, item);
	}

	/**
	 * Returns the listener as a raw type.
	 */
	public static AlbumItemListener getListener(AlbumHeaderDelegate delegate) {
		return delegate.listener;
	}
}
