/*
 * Looks up the name, name-code and dialling-code text views of one country row once, so
 * CountryAdapter can fill them on each bind without repeated findViewById calls.
 */
package country.picker;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aochuan.dratanix.R;

public class CountryViewHolder extends RecyclerView.ViewHolder {
    public ImageView flagView;
    public TextView nameView;
    public TextView codeView;
    public TextView nameCodeView;

    public CountryViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tv_name);
        nameCodeView = itemView.findViewById(R.id.tv_name_code);
        codeView = itemView.findViewById(R.id.tv_code);
    }
}
