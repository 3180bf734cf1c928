/*
 * Shows a list of Country rows, each with its name, name code and dialling code prefixed with "+".
 * It can force every row to a fixed pixel height and forwards row taps to a PickListener.
 */
package country.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

import com.aochuan.dratanix.R;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter<CountryViewHolder> {
    public final LayoutInflater inflater;
    public ArrayList<Country> items = new ArrayList<>();
    public PickListener itemClickListener = null;
    public final Context context;
    /**
     * -1 keeps the height from the row layout; any other value is a pixel height applied on bind.
     */
    public int itemHeight = -1;

    public CountryAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Does nothing when no listener is set.
     */
    private void dispatchItemClick(Country country, View view) {
        if (itemClickListener != null) {
            itemClickListener.onPicked(country);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        Country country = items.get(position);
        holder.nameView.setText(country.name);
        holder.nameCodeView.setText(country.nameCode);
        holder.codeView.setText("+" + country.code);
        // Row layout params exist because onCreateViewHolder inflates the row with the parent,
        // without attaching it.
        if (itemHeight != -1) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            layoutParams.height = itemHeight;
            holder.itemView.setLayoutParams(layoutParams);
        }
        // Set on every bind so that a recycled row reports the country it currently shows.
        holder.itemView.setOnClickListener(v -> dispatchItemClick(country, v));
    }

    @NonNull
    @Override
    public CountryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CountryViewHolder(inflater.inflate(R.layout.item_country_region, parent, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(PickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * @param size size unit is SP
     */
    public void setItemHeightDp(float size) {
        // Treats size as SP and converts it to pixels with the current display metrics; it affects
        // only rows bound afterwards.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
    }

    /**
     * Keeps the caller's list by reference, so later in-place changes appear after a notify call.
     */
    public void setItems(ArrayList<Country> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
