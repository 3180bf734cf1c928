/*
 * Adapts a list of third-party app models to a grid, one cell per model showing its icon and name.
 * Cell views are reused through a holder stored in each view's tag, and item ids are simply
 * positions.
 */
package app.live.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aochuan.dratanix.R;
import com.pelrono.dratanix.model.liveBroadcast.JXThirdPartyAppModel;

import java.util.List;

public class ThirdPartyAppGridAdapter extends BaseAdapter {
    public Context context;

    /**
     * getCount, getItem and getView read this list directly, so it must not be null.
     */
    public List<JXThirdPartyAppModel> models;

    public ThirdPartyAppGridAdapter(Context ctx, List<JXThirdPartyAppModel> list)
    {
        models = list;
        context = ctx;
    }

    @Override
    public int getCount()
    {
        return models.size();
    }

    @Override
    public Object getItem(int position)
    {
        return models.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * A null convertView gets a fresh cell, with its holder stored as the view's tag; a recycled
     * view returns its holder from the tag, skipping findViewById. Both the icon and the name are
     * rewritten on every call, so reused cells never show the previous model.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        GridCellHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.live_select_content_grid_item, parent, false);
            holder = new GridCellHolder();
            holder.icon = convertView.findViewById(R.id.ivSelectContent);
            holder.name = convertView.findViewById(R.id.tvSelectContent);
            convertView.setTag(holder);
        } else {
            holder = (GridCellHolder) convertView.getTag();
        }

        JXThirdPartyAppModel model = models.get(position);
        holder.icon.setImageResource(model.iconDrawableId);
        holder.name.setText(context.getString(model.nameResId));

        return convertView;
    }

    public static class GridCellHolder {
        public ImageView icon;

        public TextView name;
    }
}
