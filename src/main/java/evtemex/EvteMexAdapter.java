package evtemex;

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

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import device.status.DeviceStatus;

import java.util.List;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

/**
 * Renders each DeviceStatus as an image and a two-colour caption. The last row hides its divider.
 */
public class EvteMexAdapter extends AdapterDelegate<List<DeviceStatus>> {
    public static final String TAG="c";
    public EvteMexListener<DeviceStatus> listener;
    public Context context;

    public EvteMexAdapter(EvteMexListener<DeviceStatus> listener) {
        this.listener=listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Cached here because binding reads resources through it. Binding before any holder has
        // been created would hit a null context.
        context=parent.getContext();
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.gesture_caption_item, parent,false);
        return new EvteMexViewHolder(v);
    }


    @Override
    public boolean isForViewType(@NonNull List<DeviceStatus> items, int position) {
        // True only for positions inside the list. Anything at or past the end is rejected.
        if (position< items.size()){
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull List<DeviceStatus> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        EvteMexViewHolder viewHolder=(EvteMexViewHolder)holder;
        // For positions beyond the list, the holder is left unchanged.
        if (position<items.size()){
            // battery is used as a drawable resource id. signal and temperature are used as string
            // resource ids.
            Drawable img=context.getResources().getDrawable(items.get(position).battery);
            viewHolder.imageView.setImageDrawable(img);
            String title=context.getResources().getString(items.get(position).signal);
            String temperature=context.getResources().getString(items.get(position).temperature);
            int titleLength=title.length();
            title=title+": "+temperature;
            SpannableStringBuilder builder=new SpannableStringBuilder(title);
            ForegroundColorSpan yellowSpan=new ForegroundColorSpan(context.getResources().getColor(R.color.appThemeYellow));
            ForegroundColorSpan whiteSpan=new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
            // Yellow covers the title plus ": ", and white covers the rest. For example, "Fist"
            // (length 4) and "Open" give "Fist: Open", with yellow over 0–6 and white over 6–10.
            builder.setSpan(yellowSpan,0, titleLength+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(whiteSpan,titleLength+2, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            viewHolder.titleView.setText(builder);
            // Only the final row's divider is made invisible here. Other rows leave it as it is.
            if (position==items.size()-1){
                viewHolder.dividerView.setVisibility(View.INVISIBLE);
            }
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){
                        // Uses the list and position captured when this row was bound.
                        listener.onItemClick(items.get(position),v);
                    }
                }
            });
        }
    }

    public class EvteMexViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView titleView;
        public View dividerView;

        public EvteMexViewHolder(View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.ivHandGesture);
            titleView=itemView.findViewById(R.id.tvHandEvteMex);
            dividerView=itemView.findViewById(R.id.vHDividerLine);
        }
    }
}
