/*
 * Renders a parameter item of style 0 as a row with a title, a caption, a formatted value, minus
 * and plus buttons, and a yellow-tinted SeekBar. Each bind rewires the buttons and the SeekBar so
 * their events report this row's bind-time position to the weakly held SliderListener. Live
 * SeekBar movement and the end of a drag go out as separate callbacks, and both carry the
 * SeekBar's current progress rather than the stored item value.
 */
package app.parameter.settings;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import java.lang.ref.WeakReference;
import java.util.List;

import model.ParameterItem;

import adapter.ItemDelegate;

public class SliderItemAdapter extends ItemDelegate<List<ParameterItem>> {

    /**
     * Weak, so events stop once the listener is collected.
     */
    public WeakReference<SliderListener> listenerRef;
    /**
     * Stored in onCreateViewHolder and needed by onBindViewHolder to resolve the theme color.
     */
    public Context context;

    public SliderItemAdapter(SliderListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    public class SliderViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView subtitle;
        public TextView value;
        public ImageView minusButton;
        public SeekBar slider;
        public ImageView addButton;
        public View divider;

        public SliderViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tvTitle);
            subtitle = itemView.findViewById(R.id.tvTitleCaption);
            value = itemView.findViewById(R.id.tvCurValue);
            minusButton = itemView.findViewById(R.id.ivMinus);
            slider = itemView.findViewById(R.id.seekBarParameter);
            addButton = itemView.findViewById(R.id.ivAdd);
            divider = itemView.findViewById(R.id.vHLine);
        }
    }


    public interface SliderListener {
        void onProgressChanged(int adapterPosition, int value);
        void onMinusClick(int adapterPosition);
        void onTrackingStopped(int adapterPosition, int value);
        void onAddClick(int adapterPosition);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.parameter_setting_item_slider_item, parent, false);
        return new SliderViewHolder(view);
    }

    @Override
    public boolean isForViewType(@NonNull List<ParameterItem> items, int position) {
        // Style 0 selects this delegate; the switch delegate claims style 1.
        return items.get(position).getStyle() == 0;
    }

    @Override
    public void onBindViewHolder(@NonNull List<ParameterItem> items, int position, @NonNull RecyclerView.ViewHolder holder, @NonNull List<Object> payloads) {
        SliderViewHolder sliderViewHolder = (SliderViewHolder)holder;
        ParameterItem item = items.get(position);

        // setup texts
        sliderViewHolder.title.setText(item.getTitle());
        // An empty title or caption hides its view with GONE, so the row shrinks instead of
        // leaving a blank line.
        if (item.getTitle().isEmpty()){
            sliderViewHolder.title.setVisibility(View.GONE);
        }else{
            sliderViewHolder.title.setVisibility(View.VISIBLE);
        }

        sliderViewHolder.subtitle.setText(item.getCaption());
        if (item.getCaption().isEmpty()){
            sliderViewHolder.subtitle.setVisibility(View.GONE);
        }else{
            sliderViewHolder.subtitle.setVisibility(View.VISIBLE);
        }

        // unit suffix depends on the parameter id
        String valueAppend = "";
        // The suffix depends on the id: id 14 gets none, ids 8 through 11 get a degree sign, and
        // any other id gets degrees per second. A value of 45 therefore shows as 45, 45° or 45°/s.
        if (item.getId() != 14){
            if (item.getId() != 8 &&
                    item.getId() != 9 &&
                    item.getId() != 10 &&
                    item.getId() != 11){

                valueAppend = "\u00b0/s";

            }else{
                valueAppend = "\u00b0";
            }
        }
        sliderViewHolder.value.setText(item.getValue() + valueAppend);


        // The minus and plus buttons only report the click with the position; changing the value
        // is left to the listener.
        sliderViewHolder.minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onMinusClick(position);
                }
            }
        });

        // Removing the previous listener first keeps setMin, setMax and setProgress below from
        // firing onProgressChanged with a recycled row's old position.
        sliderViewHolder.slider.setOnSeekBarChangeListener(null);
        // setMin exists only from API 26; on older versions the minimum stays at the SeekBar
        // default of zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            sliderViewHolder.slider.setMin(item.getMin());
        }
        // Both the thumb and the progress drawable are tinted with SRC_ATOP, which paints the
        // color over the drawable's own opaque pixels.
        sliderViewHolder.slider.getThumb().setColorFilter(context.getResources().getColor(R.color.appThemeYellow), PorterDuff.Mode.SRC_ATOP);
        sliderViewHolder.slider.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.appThemeYellow), PorterDuff.Mode.SRC_ATOP);
        // Max is set before progress so that a stored value above the previous max is not clamped
        // when setProgress runs.
        sliderViewHolder.slider.setMax(item.getMax());
        sliderViewHolder.slider.setProgress(item.getValue());
        sliderViewHolder.slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // fromUser is not checked, so any later progress change is reported; the value
                // sent is read back from the SeekBar.
                if (listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onProgressChanged(position, seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent once when the finger lifts, carrying the final progress.
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onTrackingStopped(position, seekBar.getProgress());
                }
            }
        });

        sliderViewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listenerRef != null && listenerRef.get() != null){
                    listenerRef.get().onAddClick(position);
                }
            }
        });

        // hide the last item divider for this current list
        if (position == items.size() - 1){
            // Example: with four items, only position 3 hides its divider here.
            sliderViewHolder.divider.setVisibility(View.GONE);
        }
    }
}
