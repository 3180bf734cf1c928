/*
 * Creates and binds the rows of the tracking-option list. Each row is a card with an icon and a
 * caption whose colors and icon follow the option's selected state. A tap reports the option and
 * its index to the listener.
 */
package tracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import java.util.List;

import adapter.ItemDelegate;

public class TrackingOptionsDelegate extends ItemDelegate<List<TrackingOption>>
{
	public OnTrackingOptionClickListener<TrackingOption> listener;
	public Context context;

	public TrackingOptionsDelegate(OnTrackingOptionClickListener<TrackingOption> listener)
	{
		this.listener = listener;
	}

	//MARK:--------------------------将数据源同对应的实体类进行绑定 重写的方法
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent)
	{
		//填充布局
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// attachToRoot is false because RecyclerView adds the row itself; passing the parent still
		// applies the layout's params.
		View itemView = inflater.inflate(R.layout.tracking_dlg_item, parent, false);
		return new TrackingOptionViewHolder(itemView);
	}

	/**
	 * Claims every index inside the list, so this single delegate handles all rows.
	 */
	@Override
	public boolean isForViewType(@NonNull List<TrackingOption> items, int index)
	{
		//注意此处获取的 item 的类型是  TrackingOption
		return index < items.size();
	}

	@Override
	public void onBindViewHolder(@NonNull List<TrackingOption> items, int index, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads)
	{
		TrackingOptionViewHolder viewHolder = (TrackingOptionViewHolder) holder;
		Context context = viewHolder.itemView.getContext();

		if (index < items.size())
		{
			// The option getters return color resource ids, resolved with Context.getColor (API 23
			// and later) before use. The icon and text are set straight from resource ids.
			final TrackingOption option = items.get(index);
			//背景颜色
			int backgroundColor = context.getColor(option.getBackgroundColor());
			TrackingOptionViewHolder.getCardView(viewHolder).setCardBackgroundColor(backgroundColor);
			//图标
			int iconRes = option.getIconRes();
			TrackingOptionViewHolder.getIconView(viewHolder).setImageResource(iconRes);
			//文本
			int textRes = option.textRes;
			TrackingOptionViewHolder.getCaptionView(viewHolder).setText(textRes);
			//文本颜色
			int textColor = context.getColor(option.getTextColor());
			TrackingOptionViewHolder.getCaptionView(viewHolder).setTextColor(textColor);

			//点击事件
			viewHolder.cardView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The listener is set again on every bind with the option and index captured
					// at that time, so a recycled card reports the row it was last bound to. A
					// null listener ignores taps.
					if (listener != null)
						listener.onItemClick(option, v, index);
				}
			});
		}
	}

	//MARK:--------------------------ViewHolder
	public static class TrackingOptionViewHolder extends RecyclerView.ViewHolder
	{
		public final CardView  cardView;    //卡片
		public final ImageView iconView;    //图标
		public final TextView  captionView; //标题

		public TrackingOptionViewHolder(@NonNull View itemView)
		{
			super(itemView);
			// The ids cvButton, ivIcon and tvCaption must exist in tracking_dlg_item; a missing
			// one leaves its field null, and binding then throws.
			cardView = itemView.findViewById(R.id.cvButton);
			iconView = itemView.findViewById(R.id.ivIcon);
			captionView = itemView.findViewById(R.id.tvCaption);
		}

		/**
		 * Static accessors used by onBindViewHolder; each returns the same field that direct
		 * access would.
		 */
		public static CardView getCardView(TrackingOptionViewHolder holder)
		{
			return holder.cardView;
		}

		public static ImageView getIconView(TrackingOptionViewHolder holder)
		{
			return holder.iconView;
		}

		public static TextView getCaptionView(TrackingOptionViewHolder holder)
		{
			return holder.captionView;
		}
	}
}
