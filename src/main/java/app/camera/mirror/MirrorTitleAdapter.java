/*
 * Lists mirror models as text rows, drawing the selected one white and the rest gray. The
 * selection is held both in selectedIndex and in each model's checked flag. The constructor
 * derives the index from the flags, and setSelectedIndex rewrites the flags to match.
 */
package app.camera.mirror;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.components.camera.mireLorView.model.JXMireLorModel;

import java.util.ArrayList;
import java.util.List;

public class MirrorTitleAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public ArrayList<JXMireLorModel> items;
    public int selectedIndex = 0;
    public MirrorTitleAdapter(Context context, List<JXMireLorModel> items) {
        this.inflater = LayoutInflater.from(context);
        // The caller must pass an ArrayList, since any other List type throws ClassCastException
        // here; the list is kept, not copied.
        this.items = (ArrayList<JXMireLorModel>) items;
        // Counts the unchecked items before the first checked one, so flags [false, false, true]
        // give 2; with none checked, the index equals the size and no row is highlighted.
        for(JXMireLorModel item : items) {
            if(!item.isChecked()) {
                selectedIndex++;
            } else {
                break;
            }
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // All flags are cleared before one is set, so at most one model stays checked. An
        // out-of-range index throws after the field is updated and the flags are cleared.
        for(JXMireLorModel item : items) {
            item.setChecked(false);
        }
        items.get(selectedIndex).setChecked(true);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        TitleHolder holder;
        View rowView = convertView;
        // Rows are reused through the TitleHolder tag, so the text color is set on both branches
        // to overwrite a recycled row's earlier state.
        if(rowView == null) {
            rowView = inflater.inflate(R.layout.cloud_mirror_title_slider_item, null);
            holder = new TitleHolder();
            holder.titleView = (TextView) rowView.findViewById(R.id.tvItem);
            rowView.setTag(holder);
        } else {
            holder = (TitleHolder) rowView.getTag();
        }

        JXMireLorModel item = items.get(position);
        holder.titleView.setText(item.getName());
        if(position == selectedIndex) {
            holder.titleView.setTextColor(Color.WHITE);
        } else {
            holder.titleView.setTextColor(Color.GRAY);
        }
        return rowView;
    }

    public class TitleHolder {
        public TextView titleView;
    }
}
