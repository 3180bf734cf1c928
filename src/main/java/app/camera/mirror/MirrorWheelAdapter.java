/*
 * Binds mirror models to JXMireLorSliderItem views in a RecyclerView, showing each thumbnail and
 * name, coloring labels by checked state, and hiding locked items unless they are checked.
 * Selection is not stored here; it is read back from the models' checked flags by a linear scan.
 * Clicks go to an OnItemClickListener that is held only weakly. The remaining helpers build a
 * video thumbnail background, a bordered bitmap and an outlined background.
 */
package app.camera.mirror;

import app.gl.Logger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;
import com.pelrono.dratanix.components.camera.mireLorView.other.JXMireLorSliderItem;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MirrorWheelAdapter extends RecyclerView.Adapter<MirrorWheelAdapter.SliderItemHolder> {

    public final static String TAG = "b";

    public List<JXMireLorModel> items;
    @ColorInt
    public int selectedColor;
    @ColorInt public int normalColor;
    public int itemWidth = 100;
    public boolean showTitle = false;
    public boolean showCover = false;
    public int scrollPosition = 0;
    public Context context;
    /**
     * Held weakly, so the caller must keep its own reference, or clicks stop being delivered once
     * the listener is collected.
     */
    public WeakReference<OnItemClickListener> listener;

    public MirrorWheelAdapter(Context context) {
        this(context, null, 0);
    }
    public MirrorWheelAdapter(Context context, List<JXMireLorModel> items) {
        this(context, items, 0);
    }
    public MirrorWheelAdapter(Context context, List<JXMireLorModel> items, int itemWidth) {
        // Passes gray as selectedColor and white as normalColor; with the choice made in
        // onBindViewHolder, checked labels are drawn white and the rest gray.
        this(context, items, itemWidth, false, false, context.getResources().getColor(R.color.gray), context.getResources().getColor(R.color.white));
    }
    public MirrorWheelAdapter(Context context, List<JXMireLorModel> items, int itemWidth, boolean showTitle, boolean showCover, @ColorInt int selectedColor, @ColorInt int normalColor) {
        // A null list becomes a fresh empty list; any other list is stored by reference, so later
        // changes by the caller show through.
        if(items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
        this.context = context;
        this.itemWidth = itemWidth;
        this.showTitle = showTitle;
        this.showCover = showCover;
        this.selectedColor = selectedColor;
        this.normalColor = normalColor;
    }

    public JXMireLorModel getSelectedModel() {
        int selectedIndex = getSelectedIndex();
        if(selectedIndex < 0) {
            return null;
        }
        return items.get(selectedIndex);
    }

    public int getSelectedIndex() {
        // Returns the first checked index, so flags [false, true, true] give 1; with none checked
        // it logs and returns -1, which getSelectedModel turns into null.
        for(int i = 0 ; i < items.size(); i++) {
            JXMireLorModel model = items.get(i);
            if(model.isChecked()) {
                return i;
            }
        }

        Logger.log(TAG, "~~ JXMireLorWheelViewAdapter no selected item ~~");
        return -1;
    }

    public List<JXMireLorModel> getItems() {
        return this.items;
    }

    public JXMireLorModel getItem(int position) {
        if(position < 0 || position >= items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {

    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {

    }

    @Override
    public void onBindViewHolder(@NonNull SliderItemHolder holder, @SuppressLint("RecyclerView") int position) {
        JXMireLorModel model = items.get(position);
        JXMireLorSliderItem sliderItem = holder.sliderItem;
        sliderItem.setTag(position);
        sliderItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != listener && null != listener.get()) {
                    listener.get().onItemClick(position);
                }
            }
        });

        // Thumbnail and name are set only when present, so a recycled view keeps the previous
        // row's values when the model lacks them.
        if(model.getThumbnail() != null && sliderItem.icon != null) {
            sliderItem.icon.setImageBitmap(model.getThumbnail());
        }

        if(model.getName() != null && sliderItem.label != null) {
            sliderItem.label.setText(model.getName());
            // A checked model takes normalColor, and an unchecked one takes selectedColor.
            sliderItem.label.setTextColor(model.isChecked() ? this.normalColor : this.selectedColor);
        }

        if(!model.isLocked()) {
            if(sliderItem.label != null) {
                sliderItem.label.setVisibility(View.VISIBLE);
            }
            if(sliderItem.icon != null) {
                sliderItem.icon.setVisibility(View.VISIBLE);
            }
        } else {
            if(sliderItem.label != null) {
                sliderItem.label.setVisibility(model.isChecked() ? View.VISIBLE : View.INVISIBLE);
            }

            if(sliderItem.icon != null) {
                sliderItem.icon.setVisibility(model.isChecked() ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public SliderItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        JXMireLorSliderItem item = new JXMireLorSliderItem(parent.getContext(), itemWidth, showTitle, showCover);
        SliderItemHolder holder = new SliderItemHolder(item);
        return holder;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
    @Override
    public long getItemId(int index) {
        // Uses the model's mode as the id when the item exists, and falls back to the index
        // otherwise.
        if(items == null) {
            return index;
        } else if(items.size() > index && items.get(index) != null) {
            return items.get(index).getMode();
        } else {
            return index;
        }
    }
    public void setListener(OnItemClickListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void setItems(List<JXMireLorModel> items) {
        // A null argument clears the list currently held, which may be a list the caller passed in
        // earlier; a non-null list replaces it by reference.
        if(items == null) {
            this.items.clear();
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public void setItemWidth(int width) {
        Logger.log(TAG,"updateItemWidth " + width);
        // itemWidth is read only in onCreateViewHolder, so views already created keep the width
        // they were built with.
        this.itemWidth = width;
        notifyDataSetChanged();
    }

    public final void loadVideoThumbnail(View bg, Uri uri) {
        android.media.MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this.context, uri);
        // getFrameAtTime takes microseconds, so this asks for a frame at the very start. A null
        // result is wrapped into the drawable as is.
        Bitmap bmp = retriever.getFrameAtTime(1);
        bg.setBackground(new BitmapDrawable(null, bmp));
        // release is declared to throw IOException on newer API levels, hence the catch.
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final Bitmap drawBorder(Bitmap src, int color) {
        try {
            int width = src.getWidth();
            int height = src.getHeight();
            // Only the size of src is used: the result is a new transparent bitmap with a 1-pixel
            // frame around its edges, not a copy of src. A zero width or height makes createBitmap
            // throw IllegalArgumentException, and null is returned.
            Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dest);
            Rect rect = canvas.getClipBounds();
            Paint paint = new Paint();
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.f);
            canvas.drawRect(rect, paint);
            return dest;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void applyBorderBackground(ConstraintLayout layout, int color) {
        float scale = context.getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        // Converts 1 dp to pixels and truncates, so a density of 2.75 gives a 2-pixel stroke and a
        // density of 0.75 gives 0.
        drawable.setStroke((int)(1 * scale), color);
        drawable.setColor(context.getResources().getColor(R.color.transparent));
        layout.setBackground(drawable);
    }

    public static class SliderItemHolder extends RecyclerView.ViewHolder {
        public JXMireLorSliderItem sliderItem;
        public SliderItemHolder(@NonNull View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder always passes a JXMireLorSliderItem.
            this.sliderItem = (JXMireLorSliderItem) itemView;
        }
    }
}
