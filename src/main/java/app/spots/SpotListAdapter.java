/*
 * Adapter delegate that draws each spot, given as a list of at least four bytes. It turns the
 * bytes into two signed 16-bit coordinates shown on one button and labels a second button with a
 * letter by position. It accepts every view type, so it draws every row; the first row gets a
 * green stroke and the others yellow.
 */
package app.spots;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aochuan.dratanix.R;
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

import java.util.ArrayList;
import java.util.List;

public class SpotListAdapter extends AdapterDelegate<List<ArrayList<Byte>>> {

    public static final String TAG = "c";

    public ItemClickListener<ArrayList<Byte>> listener;

    public SpotListAdapter(ItemClickListener<ArrayList<Byte>> listener) {
        this.listener = listener;
    }

    @Override
    public boolean isForViewType(@NonNull List<ArrayList<Byte>> datas, int position) {
        return true;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.add_tourist_attractions_item, parent, false);
        return new SpotViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(@NonNull List<ArrayList<Byte>> list, int position, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads) {
        SpotViewHolder holder = (SpotViewHolder) viewHolder;

        // A position beyond the list leaves the holder untouched.
        if (position >= list.size()) {
            return;
        }

        Context context = holder.getContext();
        ArrayList<Byte> bytes = list.get(position);

        // Each item needs at least four bytes, or get throws IndexOutOfBoundsException.
        byte b0 = bytes.get(0);
        byte b1 = bytes.get(1);
        // Little-endian signed 16 bits: b0 = 0x94 and b1 = 0x11 give 4500. Latitude is built the
        // same way from bytes 2 and 3.
        int longitude = (b0 & 0xFF) + b1 * 256;

        byte b2 = bytes.get(2);
        byte b3 = bytes.get(3);
        int latitude = (b2 & 0xFF) + b3 * 256;

        // Longitude first, then a space. For example, with bytes 0x94, 0x11, 0x88, 0xFF, latitude
        // is 136 + (-1)*256 = -120, so the text is "4500 -120".
        holder.positionButton.setText(longitude + " " + latitude);
        // Positions past 3 get an empty label, so only the text before it shows.
        holder.spotsButton.setText(context.getString(R.string.find_a_view) + " " + getSpotLabel(position));

        // The background is set on every bind because a recycled holder keeps the previous row's
        // drawable.
        if (position == 0) {
            holder.spotsButton.setBackgroundResource(R.drawable.button_select_green_stroke);
        } else {
            holder.spotsButton.setBackgroundResource(R.drawable.button_select_yellow_stroke);
        }
    }

    /**
     * Maps 0 to 3 onto A to D, and any other index to the empty string.
     */
    public final String getSpotLabel(int index) {
        switch (index) {
            case 0:
                return "A";
            case 1:
                return "B";
            case 2:
                return "C";
            case 3:
                return "D";
        }
        return "";
    }

    /**
     * Finds the two buttons once at creation, so binding doesn't search the view tree again.
     */
    public class SpotViewHolder extends RecyclerView.ViewHolder {

        public Context context;

        public Button positionButton;

        public Button spotsButton;

        public SpotViewHolder(Context context, View view) {
            super(view);
            this.context = context;
            positionButton = view.findViewById(R.id.btnPosition);
            spotsButton = view.findViewById(R.id.btnScenicSpots);
        }

        public Context getContext() {
            return context;
        }

        public Button getPositionButton() {
            return positionButton;
        }

        public Button getSpotsButton() {
            return spotsButton;
        }

    }

}
