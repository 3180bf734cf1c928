/*
 * Looks up the divider line and letter text view of a letter row once, when the holder is created,
 * for reuse on each bind.
 */
package country.picker;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aochuan.dratanix.R;

public class LetterViewHolder extends RecyclerView.ViewHolder {
    public final View dividerView;
    public final TextView letterView;

    public LetterViewHolder(View itemView) {
        super(itemView);
        dividerView = itemView.findViewById(R.id.vDividerLine);
        letterView = itemView.findViewById(R.id.tvLetter);
    }
}
