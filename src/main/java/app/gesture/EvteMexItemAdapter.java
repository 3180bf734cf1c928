/*
 * Binds each EvteMex entry to a gesture_caption_item row: the icon, one text where the caption,
 * colon and space are theme yellow and the description white, and a divider hidden on the last
 * row. Tapping the icon reports that entry and the view to the listener. The context saved in
 * onCreateViewHolder supplies resources during binding.
 */
package app.gesture;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gesture.model.EvteMex;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import java.util.List;

/**
 * 手势点击图标适配器
 */
public class EvteMexItemAdapter extends AdapterDelegate<List<EvteMex>> {

    public static final String TAG = "c";
    public OnGestureClickListener<EvteMex> clickListener;
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder, which works because RecyclerView
     * creates a holder before binding it.
     */
    public Context context;

    public EvteMexItemAdapter(OnGestureClickListener<EvteMex> onFlyControlClickListener) {
        clickListener = onFlyControlClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gesture_caption_item, parent, false);
        return new CaptionViewHolder(view);
    }

    @Override
    public boolean isForViewType(@NonNull List<EvteMex> items, int position) {
        // Every in-range position matches, so this delegate serves every row of the list.
        return position < items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final List<EvteMex> items, final int position,
                  @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {

        CaptionViewHolder captionViewHolder = (CaptionViewHolder) holder;
        
        if(position<items.size()){
            final Drawable drawable = context.getResources().getDrawable(items.get(position).iconRes);
            CaptionViewHolder.getIcon(captionViewHolder).setImageDrawable(drawable);

            final String caption = context.getResources().getString(items.get(position).captionRes);

            final String description = context.getResources().getString(items.get(position).descriptionRes);
            // Example: caption "Tap" gives length 3 and text "Tap: Zoom"; the yellow span covers 0
            // to 5, the caption plus ": ", and white runs from 5 to the end.
            int colonIndex = caption.length();
            //冒号及其前面的 字符串颜色为黄色
            String final_description = caption +": "+ description;
            SpannableStringBuilder builder = new SpannableStringBuilder(final_description);
            // Despite the names, redSpan carries the theme yellow and blackSpan carries white.
            ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.appThemeYellow));
            ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));

            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan 为文字背景色
            builder.setSpan(redSpan, 0, colonIndex+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // INCLUSIVE_INCLUSIVE lets text added at either edge of the description take white
            // too.
            builder.setSpan(blackSpan, colonIndex+2, final_description.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            CaptionViewHolder.getCaption(captionViewHolder).setText(builder);
            if(position == items.size() - 1){
                //隐藏最后一条的分割线
                CaptionViewHolder.getDivider(captionViewHolder).setVisibility(View.INVISIBLE);
            } else {
                // Holders are recycled, so visibility is set in both branches; a holder last used
                // for the final row would otherwise keep its divider hidden.
                CaptionViewHolder.getDivider(captionViewHolder).setVisibility(View.VISIBLE);
            }

            // A new listener replaces the old one on each bind; it captures the bind-time
            // position, so if the list changes without a rebind the tap reports whatever item now
            // sits at that index.
            captionViewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {

                        clickListener.onItemClick(items.get(position), v);

                    }
                }
            });
        }
    }


    public class CaptionViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView caption;
        public View divider;

        public CaptionViewHolder(View itemView) {
            super(itemView);

            // The three views are looked up once here and reused on every bind.
            icon = (ImageView) itemView.findViewById(R.id.ivHandGesture);
            caption = (TextView) itemView.findViewById(R.id.tvHandEvteMex);
            divider = itemView.findViewById(R.id.vHDividerLine);
        }

        public static ImageView getIcon(CaptionViewHolder viewHolder) {
            return viewHolder.icon;
        }

        public static TextView getCaption(CaptionViewHolder viewHolder) {
            return viewHolder.caption;
        }

        public static View getDivider(CaptionViewHolder viewHolder) {
            return viewHolder.divider;
        }
    }
}
